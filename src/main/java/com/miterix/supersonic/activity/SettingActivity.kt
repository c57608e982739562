/*
 * Settings screen linking to the skin list and receive settings, with an about entry in the title
 * bar's right slot. getPageTitle sets that right title as a side effect, so mTopBar must exist
 * whenever the base class asks for the title.
 */
package com.miterix.supersonic.activity

import android.content.Intent
import android.widget.TextView

import com.miterix.supersonic.R

class SettingActivity : BaseTitleActivity(){

    override fun getLayoutRes(): Int {
        return R.layout.activity_setting
    }

    override fun getPageTitle(): Int {
        mTopBar.setRightTitle(R.string.about)
        return R.string.setting
    }

    override fun afterCreate() {
        super.afterCreate()
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.btnSkin).setOnClickListener {
            SkinListActivity.startActivity(this)
        }

        findViewById<TextView>(R.id.btnReceiveSetting).setOnClickListener {
            startActivity(Intent(this, ReceiveSettingActivity::class.java))
        }
    }

    override fun topRightClickAction() {
        super.topRightClickAction()
        // The right-hand title set in getPageTitle is the about entry, and tapping it opens
        // AboutActivity.
        startActivity(Intent(mContext, AboutActivity::class.java))
    }
}
