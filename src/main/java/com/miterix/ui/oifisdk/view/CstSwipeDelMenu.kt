package com.miterix.ui.oifisdk.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * A list row whose first child is the row content (as wide as the row) and whose further children
 * form a menu beside it. Swiping the row sideways reveals the menu; with isLeftSwipe the menu sits
 * on the right and a swipe to the left reveals it, otherwise it sits on the left.
 * In iOS mode only one row is open at a time: a touch on another row closes the open one and does
 * nothing else, and a touch on the content of an open row closes it.
 */
class CstSwipeDelMenu @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    var isLeftSwipe: Boolean = true
        set(value) {
            if (field != value) {
                field = value
                quickClose()
                requestLayout()
            }
        }

    private var ios = false
    private var menuWidth = 0
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var dragging = false
    private var closeOnUp = false
    private var swallowGesture = false
    private var velocityTracker: VelocityTracker? = null
    private var animator: ValueAnimator? = null

    fun setIos(ios: Boolean): CstSwipeDelMenu {
        this.ios = ios
        return this
    }

    /**
     * Closes the menu at once, without animation.
     */
    fun quickClose() {
        animator?.cancel()
        scrollTo(0, 0)
        if (openMenu?.get() === this) {
            openMenu = null
        }
    }

    private fun isOpen() = scrollX != 0

    private fun openScrollX() = if (isLeftSwipe) menuWidth else -menuWidth

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        menuWidth = 0
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val content = getChildAt(0)
        measureChild(content, widthMeasureSpec, heightMeasureSpec)
        val width = resolveSize(content.measuredWidth, widthMeasureSpec)
        val height = resolveSize(content.measuredHeight, heightMeasureSpec)
        content.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            child.measure(
                getChildMeasureSpec(widthMeasureSpec, 0, child.layoutParams.width),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
            menuWidth += child.measuredWidth
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount == 0) return
        val content = getChildAt(0)
        content.layout(0, 0, content.measuredWidth, content.measuredHeight)
        var x = if (isLeftSwipe) content.measuredWidth else -menuWidth
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            child.layout(x, 0, x + child.measuredWidth, child.measuredHeight)
            x += child.measuredWidth
        }
        // Keeps an open row inside the bounds of a menu that got narrower.
        if (abs(scrollX) > menuWidth) {
            scrollTo(openScrollX(), 0)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastX = ev.x
                dragging = false
                closeOnUp = false
                swallowGesture = false
                animator?.cancel()
                val other = openMenu?.get()
                if (ios && other != null && other !== this && other.isOpen()) {
                    other.smoothClose()
                    swallowGesture = true
                } else if (isOpen() && isOnContent(ev.x)) {
                    closeOnUp = true
                }
                if (swallowGesture || closeOnUp) {
                    // The list neither scrolls nor reports an item click for this gesture.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && isHorizontalDrag(ev)) {
                    startDrag(ev)
                }
            }
        }
        return dragging || swallowGesture || closeOnUp
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (swallowGesture) return true
                if (!dragging && isHorizontalDrag(ev)) {
                    startDrag(ev)
                }
                if (dragging) {
                    scrollTo(clamp(scrollX + (lastX - ev.x).toInt()), 0)
                    lastX = ev.x
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    tracker.computeCurrentVelocity(1000)
                    settle(tracker.xVelocity)
                } else if (closeOnUp) {
                    smoothClose()
                }
                dragging = false
                closeOnUp = false
                swallowGesture = false
                tracker.recycle()
                velocityTracker = null
            }
        }
        return true
    }

    override fun onDetachedFromWindow() {
        quickClose()
        super.onDetachedFromWindow()
    }

    private fun isOnContent(x: Float): Boolean {
        val content = getChildAt(0) ?: return false
        val contentX = x + scrollX
        return contentX >= content.left && contentX < content.right
    }

    private fun isHorizontalDrag(ev: MotionEvent): Boolean {
        val dx = ev.x - downX
        val dy = ev.y - downY
        return menuWidth > 0 && abs(dx) > touchSlop && abs(dx) > abs(dy)
    }

    private fun startDrag(ev: MotionEvent) {
        dragging = true
        closeOnUp = false
        lastX = ev.x
        parent?.requestDisallowInterceptTouchEvent(true)
        if (ios) {
            val other = openMenu?.get()
            if (other != null && other !== this) {
                other.smoothClose()
            }
        }
    }

    private fun clamp(x: Int): Int =
        if (isLeftSwipe) x.coerceIn(0, menuWidth) else x.coerceIn(-menuWidth, 0)

    /**
     * Opens or closes after a drag: a fling decides by its direction, otherwise the row opens
     * when more than half of the menu shows.
     */
    private fun settle(xVelocity: Float) {
        // Positive when the finger moved the way that reveals the menu.
        val openingVelocity = if (isLeftSwipe) -xVelocity else xVelocity
        val open = when {
            openingVelocity > minFlingVelocity -> true
            openingVelocity < -minFlingVelocity -> false
            else -> abs(scrollX) * 2 > menuWidth
        }
        if (open) smoothOpen() else smoothClose()
    }

    private fun smoothOpen() {
        openMenu = WeakReference(this)
        animateTo(openScrollX())
    }

    private fun smoothClose() {
        if (openMenu?.get() === this) {
            openMenu = null
        }
        animateTo(0)
    }

    private fun animateTo(target: Int) {
        animator?.cancel()
        if (scrollX == target) return
        animator = ValueAnimator.ofInt(scrollX, target).apply {
            duration = 200
            addUpdateListener { scrollTo(it.animatedValue as Int, 0) }
            start()
        }
    }

    companion object {
        /**
         * The row whose menu is open, for the one-open-row rule of iOS mode.
         */
        private var openMenu: WeakReference<CstSwipeDelMenu>? = null
    }
}
