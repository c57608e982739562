/*
 * Wraps a WebViewClient so the SDK can watch WebView events before passing each one on to an
 * optional real client that is injected. Most callbacks run the framework default first. They then
 * report errors, loading progress and content height to the injected listeners, and last they
 * forward to the real client. Favicon requests are served from a bundled asset. When no real
 * client is set, link navigation is handed to ADIntentUtils.
 */
package com.miterix.ui.oifisdk.view

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.miterix.ui.oifisdk.utils.ADIntentUtils
import com.miterix.ui.oifisdk.utils.Logger

import java.io.BufferedInputStream

open class WebViewClientProxy : WebViewClient() {
    /**
     * Optional delegate. Every callback forwards to it after the proxy's own handling, and for
     * navigation it alone decides the result when present.
     */
    private var mRealClient: WebViewClient? = null
    private var mWebListener: MyWebview.WebListener? = null
    private var mADIntentUtils: ADIntentUtils? = null
    private var mOnContentHeightChangedCallback: MyWebview.OnContentHeightChangedCallback? = null
    /**
     * Height measured at the last onPageFinished. It starts at 0, so the first page with a nonzero
     * measured height always fires the height callback.
     */
    var lastContentHeight: Int = 0
    /**
     * Each inject method returns this so the calls can be chained. Any of them may be left null,
     * and the related behavior is then skipped.
     */
    fun injectRealClient(webViewClient: WebViewClient?): WebViewClientProxy {
        mRealClient = webViewClient
        return this
    }

    fun injectWebListener(webListener: MyWebview.WebListener?): WebViewClientProxy {
        mWebListener = webListener
        return this
    }

    fun injectADUtil(adUtil: ADIntentUtils?): WebViewClientProxy {
        mADIntentUtils = adUtil
        return this
    }

    fun injectContentHeightListener(onContentHeightChangedCallback: MyWebview.OnContentHeightChangedCallback?) : WebViewClientProxy{
        mOnContentHeightChangedCallback = onContentHeightChangedCallback
        return this
    }

    @SuppressLint("DefaultLocale")
    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        // Matches URLs that end in favicon.ico, in any letter case, so a query string after the
        // name prevents the match. The asset is returned as image/png with a null encoding.
        if (url?.toLowerCase()?.endsWith("favicon.ico") == true) {
            val inputStream = view?.context?.assets?.open("oifi_ui_favicon.ico")
            return WebResourceResponse("image/png",null, BufferedInputStream(inputStream))
        }
        return super.shouldInterceptRequest(view, url)
    }

    @SuppressLint("DefaultLocale")
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        // This overload compares only the last path segment, so unlike the URL-string overload a
        // query string does not prevent the match.
        if (request?.url?.lastPathSegment?.toLowerCase() == "favicon.ico") {
            val inputStream = view?.context?.assets?.open("oifi_ui_favicon.ico")
            return WebResourceResponse("image/png",null, BufferedInputStream(inputStream))
        }
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(webView: WebView?, webResourceRequest: WebResourceRequest?): Boolean {
        val url: String? = webResourceRequest?.url?.toString()
        mWebListener?.onShouldOverrideUrlLoadingCalled(url)
        // Without a real client the proxy returns true, so the WebView never loads the link
        // itself; judgeShouldOverrideUrlLoading decides whether the app handles it or the view
        // loads it.
        if (mRealClient == null) {
            judgeShouldOverrideUrlLoading(webView, url)
            return true
        }
        return mRealClient!!.shouldOverrideUrlLoading(webView, webResourceRequest)
    }

    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
        mWebListener?.onShouldOverrideUrlLoadingCalled(url)
        if (mRealClient == null) {
            judgeShouldOverrideUrlLoading(webView, url)
            return true
        }
        return mRealClient!!.shouldOverrideUrlLoading(webView, url)
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        Logger.d("onReceivedError: $errorCode $description", TAG)
        //api23以下走这里，如果断网且加载失败，view加载空白页
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return
        }
        // Connection, host lookup and timeout failures replace the page with a blank one, while
        // other errors leave the current content in place.
        if (errorCode == ERROR_CONNECT || errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT) {
            view?.loadUrl("about:blank");
        }
        // This legacy path reports code 0 rather than the received errorCode.
        mWebListener?.isError(true, 0)
        mRealClient?.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // Only main-frame failures reach the listener, but subresource errors are still forwarded
        // to the real client below.
        if (request?.isForMainFrame() == true) { // 是否是为 main frame 创建
            // A null error yields code 0, which is still reported as an error.
            val errorCode = error?.errorCode ?: 0
            when (errorCode) {
                521 ->{ //521不作为错误回调
                }
                else -> {
                    mWebListener?.isError(true, errorCode)
                }
            }
        }
        mRealClient?.onReceivedError(view, request, error)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
        Logger.d("onReceivedSslError: $error", TAG)
        mRealClient?.onReceivedSslError(view, handler, error)
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        if (request?.isForMainFrame() == true) { // 是否是为 main frame 创建
            // Uses the HTTP status, so for example a main-frame 404 calls isError(true, 404),
            // while a 521 is dropped.
            val errorCode = errorResponse?.statusCode ?: 0
            Logger.d("onReceivedHttpError: $errorCode $errorResponse", TAG)
            //521以外的错误才回调
            when (errorCode) {
                521 ->{ //521不作为错误回调

                }
                else -> {
                    mWebListener?.isError(true, errorCode)
                }
            }
        }
        mRealClient?.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (view != null) {
            // Measures once with zero specs and then with AT_MOST bounds on both axes, so
            // measuredHeight is the height the view asks for within that bound rather than its
            // current layout height.
            view.measure(0, 0)
            view.measure(View.MeasureSpec.makeMeasureSpec(
                1073741823,//(1 << 30) - 1
                View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(
                1073741823, //(1 << 30) - 1
                View.MeasureSpec.AT_MOST))
            // webviewHeight 为当前webview的新高度
            val webviewHeight: Int = view.measuredHeight
            // The callback fires only on a change: two pages that both measure 800 notify once.
            if (lastContentHeight != webviewHeight) {
                lastContentHeight = webviewHeight
                Logger.d("onPageFinished height = $lastContentHeight", TAG)
                mOnContentHeightChangedCallback?.onHeightChanged(webviewHeight)
            }
        }
        mRealClient?.onPageFinished(view, url)
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
        if (view != null) {
            // Reports the WebView's overall progress (0 to 100) each time any resource loads, so
            // the listener may get the same value many times.
            mWebListener?.onLoading(view.progress)
        }
        mRealClient?.onLoadResource(view, url)
    }

    private fun judgeShouldOverrideUrlLoading(webView: WebView?, url: String?) {
        // If no ADIntentUtils was injected, the URL is neither handed to the app nor loaded.
        val adUtil = mADIntentUtils ?: return
        // The jump listener is set before the call so that this URL's result reaches it; each
        // navigation replaces it.
        adUtil.setIsJumpListener(object : ADIntentUtils.WebviewJumpLister{
            override fun isJump(canJump: Boolean) {
                if (!canJump){
                    if (adUtil.isAcceptedScheme(url)){//未跳转时，可接受的scheme由webview自己加载
                        webView?.loadUrl(url)
                    }
                }
            }
        })
        adUtil.shouldOverrideUrlLoadingByApp(url, false)
    }

    companion object{
        const val TAG = "WebViewClientProxy"
    }
}
