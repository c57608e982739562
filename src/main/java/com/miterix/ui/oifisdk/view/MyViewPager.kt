/*
 * A ViewPager whose swipe paging can be switched off by a flag, and whose single-argument page
 * change takes its animation setting from a second flag.
 */
package com.miterix.ui.oifisdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.viewpager.widget.ViewPager

class MyViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    var isScrollable = true
    var enableAnimation = true

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Checks the flag before calling super, so when scrolling is off the touch is reported
        // unhandled and the pager never tracks a drag.
        return isScrollable && super.onTouchEvent(ev)
    }

    override fun setCurrentItem(item: Int) {
        // Routes every one-argument call through the two-argument form, with `enableAnimation`
        // deciding the smooth scroll.
        super.setCurrentItem(item, enableAnimation)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return isScrollable && super.onInterceptTouchEvent(ev)
    }

    override fun canScroll(v: View, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        return super.canScroll(v, checkV, dx, x, y)
    }
}
