package com.miterix.supersonic.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * The pager of the app's base page layout (vp_common_base). With isScrollable false, swipes do
 * not page; one-argument setCurrentItem animates only while enableAnimation is true.
 */
class MyViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    var isScrollable = true
    var enableAnimation = true

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return isScrollable && super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return isScrollable && super.onInterceptTouchEvent(ev)
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, enableAnimation)
    }
}
