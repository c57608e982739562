/*
 * Full-screen colour swatch: the container's background comes from the colour string in the intent
 * and is refreshed whenever a new intent arrives; a tap anywhere closes it.
 */
package com.miterix.ui.oifisdk.activity

import android.content.Intent
import android.graphics.Color
import android.widget.RelativeLayout
import com.miterix.ui.oifisdk.R
import com.miterix.ui.oifisdk.base.BaseOifiActivity
import com.miterix.ui.oifisdk.config.OifiuiConstants
import com.miterix.ui.oifisdk.showToast

class OifiuiColorActivity : BaseOifiActivity() {

    override fun getLayoutRes() = R.layout.oifiui_activity_color

    override fun afterCreate() {
        hideTitleBar()
        updateColor()
        findViewById<RelativeLayout>(R.id.rl_container).setOnClickListener {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without this, updateColor would read the colour extra of the earlier intent.
        setIntent(intent)
        updateColor()
    }

    fun updateColor() {
        var color = intent.getStringExtra(OifiuiConstants.EXTRA_KEY_COLOR)
        // A missing or empty colour closes the screen. "#FF0000" paints the container red, while a
        // string Color.parseColor rejects, such as "red1", throws and is caught below, showing a
        // toast before closing.
        if (color.isNullOrEmpty()) {
            finish()
        } else {
            try {
                findViewById<RelativeLayout>(R.id.rl_container).setBackgroundColor(Color.parseColor(color))
            } catch (e: Exception) {
                e.printStackTrace()
                showToast(this, R.string.oifiui_invalid_color_value)
                finish()
            }
        }
    }
}
