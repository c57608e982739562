/*
 * Binds one switch to a stored boolean: it starts from the stored value, false when nothing is
 * stored yet, and each toggle writes the new state straight back, with no separate save step.
 */
package com.miterix.supersonic.activity

import android.widget.Switch
import com.miterix.supersonic.R
import com.miterix.supersonic.utils.SPUtils

/**
 * Receive settings: whether heard codes are relayed over Bluetooth (read by SonicPresenter).
 */
class ReceiveSettingActivity : BaseTitleActivity() {

    companion object {
        const val SP_IS_BLUETOOTH = "IS_BLUETOOTH"
    }

    override fun getLayoutRes(): Int = R.layout.activity_receive_setting

    override fun getPageTitle(): Int = R.string.receive_setting

    override fun afterCreate() {
        super.afterCreate()
        val switchBluetooth = findViewById<Switch>(R.id.switchBluetooth)
        switchBluetooth.isChecked = SPUtils.getSPBoolean(SP_IS_BLUETOOTH, false)
        // The listener is attached after isChecked is set, so showing the stored value does not
        // write it again.
        switchBluetooth.setOnCheckedChangeListener { _, isChecked ->
            SPUtils.putSPBoolean(SP_IS_BLUETOOTH, isChecked)
        }
    }
}
