/*
 * An interface whose default methods drive a title bar owned by the implementer. The implementer
 * overrides the three getters to supply the CommonTopBar, its divider line and a placeholder view.
 * Every other method looks these up again on each call, then either forwards to the bar or sets
 * the visibility of those views. With the default getters returning null, every method does
 * nothing, and getMiddleTitle returns null. Click handling only reaches the three action hooks
 * after updateTitleBarClickListener has been called.
 */
package com.miterix.ui.oifisdk.base

import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import com.miterix.ui.oifisdk.view.CommonTopBar

interface ITitleBarAction {

    /**
     * Returns null by default, which turns every forwarding method below into a no-op until an
     * implementer overrides it.
     */
    fun getCommonTopTitleBar(): CommonTopBar? {
        return null
    }

    fun getTitleBarDividerLine(): View? {
        return null
    }

    fun getTitleBarPlaceHolder(): View? {
        return null
    }

    fun showRightLayout() {
        getCommonTopTitleBar()?.setRightLayoutVisibility(true)
    }

    fun hideRightLayout() {
        getCommonTopTitleBar()?.setRightLayoutVisibility(false)
    }

    /**
     * 更新标题栏样式
     */
    fun updateBarStyle(newStyle: Long) {
        // The getter runs twice here, as in most methods. The null check together with ?. means a
        // missing bar is ignored without error.
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.setBarStyle(newStyle)
        }
    }

    /**
     * 设置标题栏背景色
     */
    fun setTitleBarBackgroundColor(color: Int) {
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.setLayoutBackground(color)
        }
    }

    /**
     * Despite the parameter name, the id is passed straight to setBackgroundResource, as the
     * annotation marks it a drawable resource.
     */
    fun setTitleBarBackgroundColorRes(@DrawableRes backgroundRes: Int) {
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.setBackgroundResource(backgroundRes)
        }
    }

    /**
     * 隐藏标题栏分割线
     */
    fun hideDividerLine() {
        if (getTitleBarDividerLine() != null) {
            getTitleBarDividerLine()?.visibility = View.GONE
        }
    }

    /**
     * 显示标题栏
     */
    fun showTitleBar() {
        // Delegates with floatingMode false, so the placeholder is made visible along with the bar
        // and divider.
        showTitleBar(false)
    }

    /**
     * Empty hooks, run only by the listeners that updateTitleBarClickListener installs; override
     * them to react to left and right clicks.
     */
    fun topLeftClickAction() {
    }

    fun topRightClickAction() {
    }

    fun onWebViewFinishAction() {

    }

    /**
     * 更新标题栏按钮点击监听
     */
    fun updateTitleBarClickListener() {
        // The lambdas call the hooks at click time, so the current overrides of the three action
        // methods are used. If the bar is null, nothing is registered.
        getCommonTopTitleBar()?.apply {
            this.setOnLeftListener {

                topLeftClickAction()
            }
            this.setOnRightListener {

                topRightClickAction()
            }
            this.setOnWebFinishListener {
                onWebViewFinishAction()
            }
        }
    }

    /**
     * 显示标题栏,参数若为悬浮
     */
    fun showTitleBar(floatingMode: Boolean = false) {
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.visibility = View.VISIBLE
        }

        if (getTitleBarDividerLine() != null) {
            getTitleBarDividerLine()?.visibility = View.VISIBLE
        }
        // Only the placeholder differs between modes. For example, showTitleBar(true) leaves the
        // bar and divider VISIBLE and the placeholder GONE, while false shows all three.
        if (floatingMode) {
            if (getTitleBarPlaceHolder() != null) {
                getTitleBarPlaceHolder()?.visibility = View.GONE
            }
        } else {
            if (getTitleBarPlaceHolder() != null) {
                getTitleBarPlaceHolder()?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 隐藏标题栏
     */
    fun hideTitleBar() {
        // Hides all three views, whichever mode showTitleBar used.
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.visibility = View.GONE
        }

        if (getTitleBarDividerLine() != null) {
            getTitleBarDividerLine()?.visibility = View.GONE
        }

        if (getTitleBarPlaceHolder() != null) {
            getTitleBarPlaceHolder()?.visibility = View.GONE
        }
    }

    /**
     * 获取标题栏中间title
     */
    fun getMiddleTitle(): String? {
        return getCommonTopTitleBar()?.getTitle()
    }

    /**
     * 设置标题栏中间title
     */
    fun setMiddleTitle(titleId: Int) {
        // A zero id is skipped, because 0 is never a valid Android resource id.
        if (titleId != 0) {
            if (getCommonTopTitleBar() != null) {
                getCommonTopTitleBar()?.setMiddleTitle(titleId)
            }
        }
    }

    /**
     * 设置标题栏中间title
     */
    fun setMiddleTitle(title: String?) {
        // Unlike the id overload, this passes null or empty titles through unchanged.
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.setMiddleTitle(title)
        }
    }

    /**
     * 设置标题栏中间title大小
     */
    fun setMiddleTextSize(size: Float) {
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.setMiddleTextSize(size)
        }
    }

    /**
     * 设置标题栏中间title颜色
     */
    fun setMiddleTextColor(color: Int) {
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.setMiddleTextColor(color)
        }

    }

    fun setLeftDrawable(imgResId: Int) {
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.setLeftDrawable(imgResId)
        }
    }

    fun setLeftDrawable(drawable: Drawable?) {
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.setLeftDrawable(drawable)
        }
    }

    /**
     * 设置标题栏左边text
     */
    fun setLeftText(text: String) {
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.setLeftTitle(text)
        }
    }

    /**
     * 设置标题栏右边标题
     */
    fun setRightTitle(titleId: Int) {
        // The right text is made visible before the title is set, so any nonzero id ends up shown.
        if (titleId != 0) {
            if (getCommonTopTitleBar() != null) {
                getCommonTopTitleBar()?.setRightTextVisibility(true)
                getCommonTopTitleBar()?.setRightTitle(titleId)
            }
        }
    }

    /**
     * 设置标题栏右边标题
     */
    fun setRightTitle(title: String?) {
        // Null, empty or whitespace-only titles return early, leaving the right text's visibility
        // and content as they were.
        if (title.isNullOrBlank()) {
            return
        }
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.setRightTextVisibility(true)
            getCommonTopTitleBar()?.setRightTitle(title)
        }
    }

    /**
     * 设置标题栏右边文字颜色
     */
    fun setRightTitleTextColor(color: Int) {
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.setRightTitleTextColor(color)
        }
    }

    /**
     * 设置标题栏右边背景图
     */
    fun setRightBgImg(imgId: Int) {
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.setRightBackgroundResource(imgId)
        }
    }

    /**
     * 设置标题栏样式
     */
    fun setBarStyle(newStyle: Long) {
        // Does the same as updateBarStyle.
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.setBarStyle(newStyle)
        }
    }

    /**
     * 隐藏返回图标
     */
    fun hideBackIcon() {
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.setLeftImgVisibility(false)
        }
    }

    /**
     * 显示返回图标
     */
    fun showBackIcon() {
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.setLeftImgVisibility(true)
        }
    }

    /**
     * 设置完成図片Resource
     */
    fun setWebFinishIcon(@DrawableRes iconRes: Int) {
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.setWebFinishIcon(iconRes)
        }
    }

    /**
     * 设置完成図片Visibility
     */
    fun setWebFinishVisibility(show: Boolean) {
        if (getCommonTopTitleBar() != null) {
            getCommonTopTitleBar()?.setWebFinishVisibility(show)
        }
    }

    /**
     * 设置完成図片点击监听
     */
    fun setOnWebFinishListener(listener: View.OnClickListener? = null) {
        // Passing null, the default, is forwarded to the bar as is.
        getCommonTopTitleBar()?.setOnWebFinishListener(listener)
    }

}
