package com.miterix.ui.oifisdk.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

import com.miterix.ui.oifisdk.utils.ADIntentUtils

/**
 * WebView of the SDK pages. initWebViewClient wires the client proxies to one listener.
 */
class MyWebview(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    interface WebListener {
        fun isError(isError: Boolean, statusCode: Int)

        fun getTitle(title: String?)

        fun onFinish()

        fun onLoading(progress: Int)

        fun onShouldOverrideUrlLoadingCalled(url: String?)
    }

    interface OnContentHeightChangedCallback {
        fun onHeightChanged(height: Int)
    }

    /**
     * Turns on JavaScript and DOM storage; links the page cannot open itself go through
     * ADIntentUtils of the given activity.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun initWebViewClient(activity: Activity, listener: WebListener) {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClientProxy().injectWebListener(listener).injectADUtil(ADIntentUtils(activity))
        webChromeClient = WebChromeClientProxy().injectWebListener(listener)
    }
}
