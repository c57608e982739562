/*
 * A WebChromeClient that runs the base behaviour for each custom-view, title and progress callback
 * it overrides, then forwards the call to an injected client. It also turns titles and progress
 * into events on an injected web listener. Both injectors return this so they can be chained, and
 * either may be left unset, in which case its calls are skipped.
 */
package com.miterix.ui.oifisdk.view

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Description: WebView WebChromeClient代理
 */
open class WebChromeClientProxy : WebChromeClient() {

    companion object {
        const val TAG = "WebChromeClientProxy"
    }

    private var mRealClient: WebChromeClient? = null
    private var mWebListener: MyWebview.WebListener? = null
    /**
     * Page titles containing any of these substrings are treated as error pages; matching is by
     * substring, so any title containing "error" counts.
     */
    private val errTitleList by lazy {
        mutableListOf("error",         //常见错误标题
                "not available",   //常见错误标题
                "无法打开",         //常见错误标题
                "无法链接",
                "无法连接",
                "断开连接",
                "连接失败",
                "无法访问",
                "找不到网页")
    }

    fun injectRealClient(client: WebChromeClient): WebChromeClientProxy {
        this.mRealClient = client
        return this
    }

    fun injectWebListener(listener: MyWebview.WebListener): WebChromeClientProxy {
        this.mWebListener = listener
        return this
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        super.onShowCustomView(view, callback)
        mRealClient?.onShowCustomView(view, callback)
    }

    override fun onShowCustomView(view: View?, requestedOrientation: Int, callback: CustomViewCallback?) {
        super.onShowCustomView(view, requestedOrientation, callback)
        mRealClient?.onShowCustomView(view, requestedOrientation, callback)
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        mRealClient?.onHideCustomView()
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        mRealClient?.onReceivedTitle(view, title)
        mWebListener?.apply {
            getTitle(title)
            // The title is always passed on first; a title matching the list then also reports
            // isError(true, 0).
            if (checkErrorTitle(title)) isError(true, 0)
        }
    }

    private fun checkErrorTitle(title: String?): Boolean {
        // A null, empty or whitespace-only title is never treated as an error.
        if (title.isNullOrBlank()) {
            return false
        }
        // Lowercasing lets the English entries match in any case; for example, "Page Not
        // Available" matches "not available".
        val title = title!!.toLowerCase()
        errTitleList.forEach {
            if (title.contains(it)) {
                return true
            }
        }
        return false
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        mRealClient?.onProgressChanged(view, newProgress)
        mWebListener?.apply {
            // Each progress callback at 100 or above calls onFinish, so repeated callbacks at 100
            // notify the listener again.
            if (newProgress >= 100) onFinish()
        }
    }
}
