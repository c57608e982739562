/*
 * History screen whose content is an OifiHistoryFragment, with a gradient background when the
 * SDK's UI type is the SDX one. It is launched with REORDER_TO_FRONT, so an existing instance is
 * brought forward instead of a new one being made. onNewIntent records that reuse, and onDestroy
 * then moves the task to the front if the activity is not the task root.
 */
package com.miterix.ui.oifisdk.activity

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import com.miterix.ui.oifisdk.OifiUiSDK
import com.miterix.ui.oifisdk.R
import com.miterix.ui.oifisdk.base.BaseOifiActivity
import com.miterix.ui.oifisdk.base.BaseOifiFragment
import com.miterix.ui.oifisdk.callback.IOifiuiHistorySdpAction
import com.miterix.ui.oifisdk.config.OifiuiConstants

open class OifiHistoryActivity : BaseOifiActivity(), IOifiuiHistorySdpAction {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(from: Activity, stopReceiveSonic: Boolean = true) {
            val intent = Intent(from, OifiHistoryActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            from.startActivity(intent)
        }
    }

    /**
     * Set only in onNewIntent, when the delivered intent carries REORDER_TO_FRONT.
     */
    private var mIsRestoredToTop: Boolean = false

    private val mOifiHistoryFragment by lazy { OifiHistoryFragment() }

    override fun afterCreate() {
        hideTitleBar()
        // historyType starts as the SDSM type and is replaced here by the SDK-wide UI type.
        historyType = OifiUiSDK.getUIType()
        if (historyType == OifiuiConstants.EXTRA_UI_TYPE_SDX) {
            updateStatusBarColor()
            setActivityBackgroundRes(R.drawable.oifiui_sdx_shape_gradient_red_yellow)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        processIntent()
        if (intent != null && (intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0){
            mIsRestoredToTop = true
        }
    }

    override fun getContentFragment(): BaseOifiFragment = mOifiHistoryFragment


    override fun onDestroy() {
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A reordered, non-root instance asks the ActivityManager to bring its task forward as
            // it is destroyed, flagged as not a user action.
            if (!isTaskRoot && mIsRestoredToTop) {
                getSystemService(Context.ACTIVITY_SERVICE).run {
                    this as ActivityManager
                    moveTaskToFront(taskId, ActivityManager.MOVE_TASK_NO_USER_ACTION)
                }
            }
        }
    }

    override fun onBackPressed() {
        finish()
    }

    private var historyType = OifiuiConstants.EXTRA_UI_TYPE_SDSM


    private fun processIntent() {
    }

    override fun getLayoutRes() = 0

    override fun getPageTitle() = 0
}
