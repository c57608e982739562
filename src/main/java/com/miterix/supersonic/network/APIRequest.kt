/*
 * Wraps one Retrofit interface behind static calls. The SDP calls return Observables that run on
 * the io scheduler and deliver on the main thread, and the history calls add the stored token as a
 * bearer header. The theme HEAD and the iComet push use enqueue with callbacks instead. The
 * Retrofit instance is rebuilt lazily whenever the stored server address changes, so a new address
 * applies from the next call on.
 */
package com.miterix.supersonic.network

import android.os.Handler
import android.os.Looper
import com.miterix.supersonic.R
import com.miterix.supersonic.bean.SdpClearHistoryBody
import com.miterix.supersonic.bean.SdpClickHistoryBody
import com.miterix.supersonic.bean.SdpResponseDto
import com.miterix.supersonic.bean.SdpSearchHistoryBody
import com.miterix.supersonic.bean.SdpTokenDto
import com.miterix.supersonic.bean.SdpViewHistoryListBody
import com.miterix.supersonic.icomet.PushResponse
import com.miterix.supersonic.paras.SdxSdpRecordPara
import com.miterix.supersonic.utils.CommonUtils
import com.miterix.supersonic.utils.SPUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The app's HTTP services: SDP history reports, theme zips and iComet push. All of them live under
 * one server address, a setting (see getServerUrl).
 */
object APIRequest {

    /**
     * The paths are relative, so they resolve under the server address; Retrofit rejects a base
     * url that does not end with "/".
     */
    private interface Api {
        @POST("sdp/oauth/token")
        fun getSdpAuthentication(@Header("Authorization") basicAuth: String,
                                 @Header("Accept") accept: String): Observable<SdpTokenDto>

        @POST("sdp/history/visit")
        fun postSdpVisitHistory(@Header("Authorization") bearer: String?,
                                @Body body: SdpSearchHistoryBody): Observable<SdpResponseDto<Any>>

        @POST("sdp/history/clear")
        fun postSdpClearHistory(@Header("Authorization") bearer: String?,
                                @Body body: SdpClearHistoryBody): Observable<SdpResponseDto<Any>>

        @POST("sdp/history/click")
        fun postSdpClickHistory(@Header("Authorization") bearer: String?,
                                @Body body: SdpClickHistoryBody): Observable<SdpResponseDto<Any>>

        @POST("sdp/history/search")
        fun postSdpSearchHistory(@Header("Authorization") bearer: String?,
                                 @Body body: SdpSearchHistoryBody): Observable<SdpResponseDto<Any>>

        @POST("sdp/history/list")
        fun postSdpViewHistoryList(@Header("Authorization") bearer: String?,
                                   @Body body: SdpViewHistoryListBody): Observable<SdpResponseDto<Any>>

        @HEAD
        fun getThemeZip(@Url url: String): Call<Void>

        @GET("icomet/push")
        fun pushIcomet(@Query("cname") cname: String,
                       @Query("content") content: String): Call<PushResponse>
    }

    /**
     * One client is shared by every rebuilt Retrofit, so its connection pool outlives address
     * changes.
     */
    private val mOkHttpClient by lazy { OkHttpClient() }

    /**
     * Retrofit would call back on OkHttp's threads off a device, so callbacks are posted to the
     * main thread explicitly.
     */
    private val mMainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * mApiUrl is the address mApi was built with; the two are only written together, inside api().
     */
    private var mApi: Api? = null
    private var mApiUrl: String? = null

    /**
     * Base address of the app's HTTP services, ending with "/". SP "SERVER_URL" overrides the
     * resource default.
     */
    @JvmStatic
    fun getServerUrl(): String = SPUtils.getSPString("SERVER_URL",
            CommonUtils.getContext().getString(R.string.server_url))

    /**
     * Built again whenever the server address has changed.
     */
    @Synchronized
    private fun api(): Api {
        // The address is read on every call. If SP "SERVER_URL" now names another host, url
        // differs from mApiUrl and a new Api is built; calls made earlier keep the old one.
        val url = getServerUrl()
        if (mApi == null || url != mApiUrl) {
            mApi = Retrofit.Builder()
                    .baseUrl(url)
                    .client(mOkHttpClient)
                    .callbackExecutor { mMainHandler.post(it) }
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Api::class.java)
            mApiUrl = url
        }
        return mApi!!
    }

    /**
     * The request runs on the io scheduler and results arrive on the main thread; nothing is sent
     * until the Observable is subscribed.
     */
    private fun <T> Observable<T>.async(): Observable<T> =
            subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * Null when no token is stored. Retrofit then leaves the header out, so a request made before
     * the first token fetch has no Authorization.
     */
    private fun bearer(): String? = SdxSdpRecordPara.getToken()?.let { "Bearer $it" }

    /**
     * The token request authenticates with the Basic credentials, not a bearer.
     */
    @JvmStatic
    fun getSdpAuthentication(basicAuth: String, accept: String): Observable<SdpTokenDto> =
            api().getSdpAuthentication(basicAuth, accept).async()

    @JvmStatic
    fun postSdpVisitHistory(body: SdpSearchHistoryBody): Observable<SdpResponseDto<Any>> =
            api().postSdpVisitHistory(bearer(), body).async()

    @JvmStatic
    fun postSdpClearHistory(body: SdpClearHistoryBody): Observable<SdpResponseDto<Any>> =
            api().postSdpClearHistory(bearer(), body).async()

    @JvmStatic
    fun postSdpClickHistory(body: SdpClickHistoryBody): Observable<SdpResponseDto<Any>> =
            api().postSdpClickHistory(bearer(), body).async()

    @JvmStatic
    fun postSdpSearchHistory(body: SdpSearchHistoryBody): Observable<SdpResponseDto<Any>> =
            api().postSdpSearchHistory(bearer(), body).async()

    @JvmStatic
    fun postSdpViewHistoryList(body: SdpViewHistoryListBody): Observable<SdpResponseDto<Any>> =
            api().postSdpViewHistoryList(bearer(), body).async()

    /**
     * HEAD on the user's theme zip; only its headers are read. The callback runs on the main
     * thread.
     */
    @JvmStatic
    fun getThemeZip(userId: String, callback: Callback<Void>) {
        // The url is absolute: the same server address plus theme/<userId>.zip.
        api().getThemeZip(CommonUtils.getThemeRequestUrl(userId)).enqueue(callback)
    }

    @JvmStatic
    fun pushIcomet(cname: String, content: String, callback: Callback<PushResponse>) {
        // Retrofit URL-encodes cname and content as query parameters; the callback runs on the
        // main thread.
        api().pushIcomet(cname, content).enqueue(callback)
    }
}
