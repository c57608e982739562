package com.miterix.supersonic.paras

import android.util.Base64
import com.miterix.supersonic.utils.SPUtils

/**
 * Credentials and bearer token for the history reports sent to the SDP server.
 */
object SdxSdpRecordPara {
    private const val CLIENT_ID = "supersonic"
    private const val CLIENT_SECRET = "supersonic-sdp"

    /**
     * The token is kept in the app's settings, so a new start reuses the one fetched before.
     */
    private const val TOKEN_SP = "SDP_TOKEN"

    @JvmStatic
    fun getBasicAuthentication(): String =
            "Basic " + Base64.encodeToString("$CLIENT_ID:$CLIENT_SECRET".toByteArray(), Base64.NO_WRAP)

    @JvmStatic
    fun getAcceptHeader(): String = "application/json"

    @JvmStatic
    fun setToken(token: String?) {
        SPUtils.putSPString(TOKEN_SP, token)
    }

    @JvmStatic
    fun getToken(): String? = SPUtils.getSPString(TOKEN_SP, null)
}
