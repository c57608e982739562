/*
 * Search box that inflates its own layout and shows a hint label while the field is empty and
 * unfocused. It shows a clear button while there is text and reports queries to one registered
 * listener. The listener gets the typed text when the keyboard search action fires. It gets an
 * empty string when the field becomes empty while the clear button is showing. That clear path
 * also drops focus, which in turn hides the keyboard through the focus handler.
 */
package com.miterix.ui.oifisdk.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView

import com.miterix.ui.oifisdk.R
import com.miterix.ui.oifisdk.utils.OifiuiCommonUtil
import kotlinx.android.synthetic.main.oifiui_search_view.view.*

class OifiSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

    val TAG: String = "OifiSearchView"
    // Holds at most one listener; every notification is skipped while it is null.
    private var mListener: OnSearchInfoChangedListener? = null

    interface OnSearchInfoChangedListener {
        fun onInputChanged(msg: CharSequence)
    }

    init {
        initView(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.oifiui_search_view, this)
        edt_search_info.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                val msg = edt_search_info.text.toString()
                // `or` here is the non-short-circuit boolean OR: the hint hides whenever the field
                // has focus or holds non-blank text. For example, blank text after focus is lost
                // shows the hint again.
                tv_search_icon.visibility = if (msg.isNotBlank() or hasFocus) View.GONE else View.VISIBLE
                if (!hasFocus) {
                    OifiuiCommonUtil.hideInput(this@OifiSearchView.context, edt_search_info)
                }
            }
        }
        edt_search_info.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val input = s?.toString() ?: ""
                // A null Editable is treated as empty, so it also takes the clear path; any
                // non-empty text only makes the clear button visible.
                if (input.isEmpty()) {
                    hideClearIcon()
                } else {
                    iv_clear.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        iv_clear.setOnClickListener {
            // Setting null empties the field, which fires afterTextChanged and therefore the clear
            // sequence in hideClearIcon.
            edt_search_info.text = null
        }

        edt_search_info.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var handled = false
                // Only the search action is consumed; every other action returns false so the
                // editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handled = true
                    mListener?.onInputChanged(edt_search_info.text.toString())
                    OifiuiCommonUtil.hideInput(this@OifiSearchView.context, edt_search_info)
                }
                return handled
            }
        })
    }

    private fun hideClearIcon() {
        // The visibility check makes the clear sequence run once per change from text to empty, so
        // repeated empty edits don't notify the listener again.
        if (iv_clear.visibility == View.VISIBLE) {
            iv_clear.visibility = View.GONE
            // Dropping focus fires the focus listener above, which hides the keyboard and re-shows
            // the hint, since the field is empty and unfocused.
            clearSearchViewFocus()
            mListener?.onInputChanged("")
            tv_search_icon.visibility = View.VISIBLE
        }
    }

    fun setHintText(info: CharSequence = "") {
        tv_search_icon.text = info
    }

    // Loads the hint label from a string resource, defaulting to the search string.
    fun setHintText(infoId: Int = R.string.oifiui_search) {
        tv_search_icon.setText(infoId)
    }

    // Replaces any earlier listener; passing null detaches it.
    fun setOnSearchInfoChangeListener(listener: OnSearchInfoChangedListener?) {
        mListener = listener
    }


    fun clearSearchViewFocus() {
        edt_search_info.clearFocus()
    }
}
