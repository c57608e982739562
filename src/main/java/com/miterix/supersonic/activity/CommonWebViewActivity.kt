/*
 * Shows a web page inside the app. The companion launcher puts the address into the Intent extra
 * "url", and afterCreate binds the WebView, configures it, then loads that extra. Links on the
 * page reload in the same view, and each page title reported by the Chrome client replaces the
 * title set from getPageTitle.
 */
package com.miterix.supersonic.activity

import android.content.Context
import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.miterix.supersonic.R

class CommonWebViewActivity : BaseTitleActivity() {

    companion object {
        fun startActivity(context: Context, url: String) {
            val intent = Intent(context, CommonWebViewActivity::class.java)
            // The key "url" must match the one read in afterCreate.
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    private lateinit var mWebView: WebView

    override fun getLayoutRes(): Int {
        return R.layout.activity_common_web_view
    }

    override fun getPageTitle(): Int {
        return  R.string.main_title
    }

    override fun afterCreate() {
        super.afterCreate()
        mWebView = findViewById(R.id.webViewCommon)
        // Configuration runs before loadUrl so that JavaScript and both clients are in place for
        // the first page.
        initWebView()
        mWebView.loadUrl(intent.getStringExtra("url"))
    }

    private fun initWebView(){
        mWebView.settings.javaScriptEnabled = true
        mWebView.webViewClient = object : WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if(url != null){
                    view?.loadUrl(url)
                }
                // Returning true tells WebView the app handled the navigation, and since the URL
                // was loaded into this same view, links stay on this screen; a null URL is
                // dropped.
                return true
            }
        }
        mWebView.webChromeClient = object : WebChromeClient(){
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if(title != null){
                    setMiddleTitle(title)
                }
            }
        }
    }
}
