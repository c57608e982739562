/*
 * Hands each WeChat SDK callback intent to the shared API held by WXLaunchMiniProgramHelp, with
 * this activity as the event handler, then closes at once, so the activity never shows a screen of
 * its own. Only responses to mini-program launches are acted on, by showing their extMsg as a
 * toast; requests are ignored.
 */
package com.miterix.supersonic.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.miterix.supersonic.utils.WXLaunchMiniProgramHelp
import com.miterix.ui.oifisdk.showToast
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXLaunchMiniProgramHelp.mApi.handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the intent being handled.
        setIntent(intent)
        WXLaunchMiniProgramHelp.mApi.handleIntent(intent, this)
        finish()
    }

    override fun onResp(baseResp: BaseResp?) {
        if (baseResp != null && baseResp.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            showToast(this, (baseResp as WXLaunchMiniProgram.Resp).extMsg)
        }
    }

    override fun onReq(baseReq: BaseReq?) {}
}
