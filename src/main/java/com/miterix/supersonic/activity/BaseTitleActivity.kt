package com.miterix.supersonic.activity

import android.content.Context
import com.miterix.ui.oifisdk.base.BaseOifiActivity
import com.miterix.ui.oifisdk.view.CommonTopBar

/**
 * App page with the SDK's title bar on top of getLayoutRes(); the bar's back button closes it.
 */
abstract class BaseTitleActivity : BaseOifiActivity() {

    val mTopBar: CommonTopBar
        get() = getCommonTopTitleBar()

    val mContext: Context
        get() = this

    override fun afterCreate() {
    }

    override fun topLeftClickAction() {
        finish()
    }
}
