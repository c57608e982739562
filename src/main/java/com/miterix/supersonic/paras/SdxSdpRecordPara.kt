package com.miterix.supersonic.paras

import android.util.Base64

/**
 * Credentials and bearer token for the history reports sent to the SDP server.
 */
object SdxSdpRecordPara {
    private const val CLIENT_ID = "supersonic"
    private const val CLIENT_SECRET = "supersonic-sdp"

    /**
     * Kept in memory only; a new process fetches a token again after its first 40103.
     */
    @Volatile
    private var mToken: String? = null

    @JvmStatic
    fun getBasicAuthentication(): String =
            "Basic " + Base64.encodeToString("$CLIENT_ID:$CLIENT_SECRET".toByteArray(), Base64.NO_WRAP)

    @JvmStatic
    fun getAcceptHeader(): String = "application/json"

    @JvmStatic
    fun setToken(token: String?) {
        mToken = token
    }

    @JvmStatic
    fun getToken(): String? = mToken
}
