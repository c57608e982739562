/*
 * Gives the SDK's screens a shared title-bar layout and a fixed creation sequence for their
 * subclasses. onCreate runs beforeSetContentView, which locks portrait by default, then sets the
 * common layout, then fills the title and content, and only then calls afterCreate. Content comes
 * from either an inflated layout resource or a fragment, never both. The title-bar accessors look
 * views up by id in that common layout, so they work only after setContentView. Stopping the
 * screen cancels the shared loading dialog.
 */
package com.miterix.ui.oifisdk.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.miterix.ui.oifisdk.OifiUiSDK
import com.miterix.ui.oifisdk.R
import com.miterix.ui.oifisdk.config.OifiuiConstants
import com.miterix.ui.oifisdk.utils.DialogLoading
import com.miterix.ui.oifisdk.view.CommonTopBar

abstract class BaseOifiActivity : AppCompatActivity(), View.OnClickListener, ITitleBarAction {

    private var mCustomContentView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An instance started with FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes at once, and the return
        // keeps it from inflating a layout or running afterCreate.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        // Runs before setContentView; an override that skips super drops the portrait lock.
        beforeSetContentView()
        setContentView(R.layout.oifiui_layout_base_title)
        initBaseView()
        afterCreate()
    }

    protected open fun beforeSetContentView() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    protected abstract fun afterCreate()

    protected open fun getPageTitle(): Int {
        return 0
    }

    protected abstract fun getLayoutRes(): Int

    open fun getContentFragment(): BaseOifiFragment? {
        return null
    }


    /**
     * A positive layout id wins, and any fragment from getContentFragment is then ignored. For
     * example, 0 with a non-null fragment takes the fragment path, while 0 with null leaves the
     * content area empty.
     */
    private fun initBaseView() {
        setMiddleTitle(getPageTitle())
        updateTitleBarClickListener()
        val layoutResId = getLayoutRes()
        val fragment = getContentFragment()
        if (layoutResId > 0) {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            mCustomContentView = View.inflate(this, layoutResId, null)
            val container = findViewById<LinearLayout>(R.id.ll_content_container)
            // With the safe call, a layout lacking this container adds nothing and raises no
            // error.
            container?.addView(mCustomContentView, params)
        } else if (fragment != null) {
            // commit() runs asynchronously, so arguments assigned just after it are set before the
            // fragment is created.
            replaceContentViewWithFragment(fragment)
            val bundle = intent?.extras
            // Null or empty extras leave the fragment's own arguments untouched.
            if (bundle?.isEmpty == false) {
                fragment.arguments = bundle
            }
        }
    }

    protected fun replaceContentViewWithFragment(fragment: BaseOifiFragment?) {
        fragment?.apply {
            findViewById<FrameLayout>(R.id.fl_container).visibility = View.VISIBLE
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, this)
                .commit()
        }
    }

    override fun getCommonTopTitleBar(): CommonTopBar {
        return findViewById(R.id.ctb_base_top_bar)
    }

    override fun getTitleBarPlaceHolder(): View? {
        return findViewById(R.id.place_holder_title_bar)
    }

    override fun getTitleBarDividerLine(): View {
        return findViewById(R.id.base_title_divider_line)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelAllRequest()
    }

    override fun onStop() {
        super.onStop()
        // Called on every stop, including when another screen covers this one.
        DialogLoading.cancelDialog()
    }

    override fun onClick(v: View?) {}

    /**
     * Does nothing below Lollipop. Otherwise it removes the translucent bars and lets content draw
     * under the status bar, which is then painted with the given colour. Assigning
     * systemUiVisibility replaces every other UI flag already set.
     */
    open fun updateStatusBarColor(color: Int = Color.TRANSPARENT) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }

    private fun cancelAllRequest() {

    }


    /**
     * Read fresh on each access, so it follows changes to the SDK-wide UI type.
     */
    val isSdxType: Boolean
        get() = OifiUiSDK.getUIType() == OifiuiConstants.EXTRA_UI_TYPE_SDX

    fun setActivityBackgroundRes(resId: Int) {
        // The resource drawable then replaces the transparent colour as the background.
        findViewById<RelativeLayout>(R.id.ll_base_container).setBackgroundColor(Color.TRANSPARENT)
        findViewById<RelativeLayout>(R.id.ll_base_container).setBackgroundResource(resId)
    }

    fun setActivityBackgroundColor(color: Int) {
        // Resource id 0 removes the current background drawable before the colour is applied.
        findViewById<RelativeLayout>(R.id.ll_base_container).setBackgroundResource(0)
        findViewById<RelativeLayout>(R.id.ll_base_container).setBackgroundColor(color)
    }
}
