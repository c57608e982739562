/*
 * Shows a locally stored image from the history. start checks the path and shows an expiry toast,
 * or logs, when the path is unusable; otherwise it launches the SDK's configured image activity
 * with the path and title as extras. On creation the screen stops sonic reception, updates the
 * path's status through DbHelper and shows the file. Every way out goes through backAction, which
 * restarts reception.
 */
package com.miterix.ui.oifisdk.activity

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.miterix.swsdk.SoundSdk
import com.miterix.ui.oifisdk.OifiUiSDK
import com.miterix.ui.oifisdk.R
import com.miterix.ui.oifisdk.base.BaseOifiActivity
import com.miterix.ui.oifisdk.config.OifiuiConstants
import com.miterix.ui.oifisdk.database.DbHelper
import com.miterix.ui.oifisdk.getResString
import com.miterix.ui.oifisdk.showToast
import com.miterix.ui.oifisdk.utils.Logger
import java.io.File

open class OifiuiShowLocalImgActivity : BaseOifiActivity() {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(from: Context, path: String?, tit: String? = "") {
            // A path passes only when it is non-blank and SoundSdk.getLatestFilePath returns a
            // non-blank value for it; otherwise nothing is launched.
            if (path.isNullOrBlank() || SoundSdk.getLatestFilePath(path).isNullOrBlank()) { //判空 || 判断能否取到该路径的最新文件
                if (from is Activity) {
                    showToast(from, R.string.oifiui_history_expire)
                } else if ((from as Any) is Fragment) {
                    showToast((from as Any as Fragment).activity, R.string.oifiui_history_expire)
                } else if (from is Application) {
                    showToast(from, R.string.oifiui_history_expire)
                } else {
                    Logger.d("path is invalid $path")
                }
                return
            }
            from.run {
                // The target class comes from OifiUiSDK, so a subclass of this activity can be the
                // one started.
                val intent = Intent(from, OifiUiSDK.getInstance().targetImageAct)
                // Starting an activity from a context that is not an Activity needs NEW_TASK.
                if (from !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                intent.putExtra(OifiuiConstants.EXTRA_KEY_FILE_PATH, path)
                intent.putExtra(OifiuiConstants.EXTRA_KEY_TITLE, tit)
                startActivity(intent)
            }
        }

    }

    /**
     * Read lazily from the launching intent on first use, which happens in afterCreate.
     */
    private val filePath by lazy { intent.getStringExtra(OifiuiConstants.EXTRA_KEY_FILE_PATH) }
    private val fileTitle by lazy { intent.getStringExtra(OifiuiConstants.EXTRA_KEY_TITLE) }
    private val noTitle by lazy { getResString(R.string.oifiui_history_no_title) }

    override fun getLayoutRes() = R.layout.oifiui_activity_show_local_img

    override fun afterCreate() {
        // A blank or missing title falls back to the no-title string.
        setMiddleTitle(if (fileTitle.isNullOrBlank()) noTitle else fileTitle)
        if (isSdxType) {
            hideDividerLine()
            setMiddleTextColor(Color.WHITE)
            updateStatusBarColor()
            setActivityBackgroundRes(R.drawable.oifiui_sdx_shape_gradient_red_yellow)
        }

        OifiUiSDK.getInstance().stopReceiveSonic()
        // This runs before the existence check, so the status is updated even when the file turns
        // out to be missing.
        DbHelper.updateStatus(filePath, 1)
        if (filePath.isNullOrBlank() || !(File(filePath).exists())) {
            showToast(this, R.string.oifiui_history_expire)
            backAction()
            return
        }
        findViewById<ImageView>(R.id.iv_local_img).setImageURI(Uri.fromFile(File(filePath)))
    }

    override fun topLeftClickAction() {
        super.topLeftClickAction()
        backAction()
    }

    override fun onBackPressed() {
        backAction()
    }

    /**
     * Both the top-left button and back come here, as does a missing file, so reception resumes
     * whichever way the screen is left.
     */
    private fun backAction() {
        OifiUiSDK.getInstance().startReceiveSonic(false)
        finish()
    }
}
