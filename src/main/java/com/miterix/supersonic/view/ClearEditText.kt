/*
 * Keeps the clear icon in the end compound-drawable slot in step with focus and text. The text
 * watcher and onFocusChanged both recompute whether it shows, and onTouchEvent turns a release
 * over that slot into clearing the text.
 */
package com.miterix.supersonic.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

/**
 * An EditText with a clear button at its end, shown while it has focus and text. Tapping the
 * button empties the text.
 */
class ClearEditText : AppCompatEditText {

    private var mClearDrawable: Drawable? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // setCompoundDrawables draws a drawable at the bounds already set on it, so the icon is
        // given a square the size of the text. For example, a textSize of 42 px gives a 42×42
        // icon.
        mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)?.also {
            val size = textSize.toInt()
            it.setBounds(0, 0, size, size)
        }
        // Starts hidden. The watcher below is added only after the super constructor has run, so
        // any initial text does not show the icon before the view gets focus.
        setClearIconVisible(false)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setClearIconVisible(hasFocus() && !s.isNullOrEmpty())
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // Losing focus hides the icon even when text remains.
        setClearIconVisible(focused && !text.isNullOrEmpty())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the x position is checked. The hit zone runs from where the end drawable and its
        // padding begin to the view's own right padding. For example, width 500, paddingRight 10
        // and a 42 px icon with no drawable padding give x from 448 to 490. A null slot means the
        // icon is hidden, so the touch falls through.
        if (event.action == MotionEvent.ACTION_UP && compoundDrawables[2] != null
                && event.x >= width - totalPaddingRight && event.x <= width - paddingRight) {
            // Emptying the text fires onTextChanged, which hides the icon. Returning true keeps
            // the release from reaching the normal handling.
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }

    private fun setClearIconVisible(visible: Boolean) {
        // Only the end slot changes; the other three drawables are passed back unchanged.
        val drawables = compoundDrawables
        setCompoundDrawables(drawables[0], drawables[1], if (visible) mClearDrawable else null, drawables[3])
    }
}
