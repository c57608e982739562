/*
 * Opens the release build of a WeChat mini program through the Tencent OpenSDK, using one API
 * client that is created lazily from the application and a fixed app id.
 */
package com.miterix.supersonic.utils

import com.miterix.supersonic.SuperSonicApplication
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WXLaunchMiniProgramHelp {
    const val APP_ID = "YOUR_WECHAT_APP_ID"
    val mApi: IWXAPI by lazy { WXAPIFactory.createWXAPI(SuperSonicApplication.getApp(),APP_ID) }

    /**
     * programId goes into the request's userName and programParam into its path.
     */
    fun launchMiniProgram(programId:String,programParam:String){
        WXLaunchMiniProgram.Req().apply {
            userName = programId
            path = programParam
            // The release version of the mini program
            miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        }.run { mApi.sendReq(this) }
    }
}
