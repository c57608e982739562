/*
 * Shared app settings; uid is read from OifiUiSDK on every access.
 */
package com.miterix.supersonic.paras

import com.miterix.ui.oifisdk.OifiUiSDK

/**
 * app中用到到参数都保存在这里
 */
object GlobalInfo {
    var isKeepStart = false

    fun reset()
    {

    }

    val uid: String
        get() = OifiUiSDK.getMiterixNo()
}
