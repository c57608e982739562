/*
 * Shows a URL in a WebView or a local image file, for content passed to start() or delivered by
 * the SDK's sound receiver through onReceiveResult. start() puts the content, title, type and
 * flags into an intent, and afterCreate and onNewIntent read them in processIntent. Content then
 * goes through showNotificationOrLoadUrl. It loads at once when nothing is shown yet or immediate
 * loading was requested. Otherwise it is queued in newSonicInfoMap behind a tappable notification
 * count. The companion fields isCreated and urlCountSinceStart are shared by all instances and
 * gate start(). backAction stops receiving, saves QR-code visits to the database and closes the
 * screen.
 */
package com.miterix.ui.oifisdk.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import com.miterix.swsdk.bean.SoundData
import com.miterix.ui.oifisdk.R
import com.miterix.ui.oifisdk.OifiUiSDK
import com.miterix.ui.oifisdk.base.BaseOifiActivity
import com.miterix.ui.oifisdk.bean.SdxGujiangBean
import com.miterix.ui.oifisdk.callback.IReceiveCallback
import com.miterix.ui.oifisdk.config.OifiuiConstants
import com.miterix.ui.oifisdk.database.DbHelper
import com.miterix.ui.oifisdk.utils.DialogLoading
import com.miterix.ui.oifisdk.utils.OifiuiCommonUtil
import com.miterix.ui.oifisdk.view.MyWebview
import kotlinx.android.synthetic.main.oifiui_activity_webview.*
import java.io.File
import java.text.MessageFormat

open class OifiuiWebviewActivity : BaseOifiActivity(), IReceiveCallback{

    /**
     * Read lazily once resources are available; it is a MessageFormat pattern filled with the
     * number of queued items.
     */
    private val notificationInfo: String by lazy {
        resources.getString(R.string.oifiui_new_sonic_info)
    }
    /**
     * Keyed by the part of the URL before URL_SPLIT_FLAG; insertion order is kept, and a repeated
     * key replaces its bean without growing the count.
     */
    private var newSonicInfoMap = LinkedHashMap<String, SdxGujiangBean>()
    private val mHandler = Handler()
    /**
     * Posted 3000 ms after the dialog opens so the dialog closes even if onFinish never fires;
     * hideLoadingDialog removes it.
     */
    private val cancelLoadingDialogRunnable = Runnable { DialogLoading.cancelDialog() }
    /**
     * Set on the first intent and replaced later only when loadNewUrlImmediately is true;
     * backAction compares it with TYPE_QRCODE.
     */
    private var mType = ""
    private var mUrl = ""
    /**
     * Prefix before URL_SPLIT_FLAG of the content now shown, while mUrl keeps the full string; an
     * empty value means nothing has been shown yet.
     */
    private var mLastUrl = ""
    private var hasGuajiang = false
    private var mRecordTitle: String? = null

    private var loadNewUrlImmediately = false

    var startReceiveIfPossible = false

    override fun getLayoutRes(): Int = R.layout.oifiui_activity_webview

    /**
     * initSetting must run before processIntent, because processIntent may load a URL into the
     * WebView that initSetting configures.
     */
    override fun afterCreate() {
        newSonicInfoMap.clear()
        initSetting()
        processIntent()
        updateTitle()

        // Opens the history screen (a custom target if one is set), drops the queued items, then
        // closes this screen through backAction.
        tv_notification.setOnClickListener {
            OifiUiSDK.getInstance().targetHistoryAct?.let {
                startActivity(Intent(this@OifiuiWebviewActivity, it))
            } ?: OifiHistoryActivity.start(this@OifiuiWebviewActivity)
            newSonicInfoMap.clear()
            tv_notification.visibility = View.GONE
            backAction()
        }
        // Checked by start() to decide whether further launches are allowed.
        isCreated = true
    }

    private fun updateTitle(){
        if (mRecordTitle.isNullOrBlank()) {
            setMiddleTitle(R.string.oifiui_loading)
        } else {
            setMiddleTitle(mRecordTitle)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so processIntent reads the new extras rather than the ones
        // from creation.
        setIntent(intent)
        processIntent()
    }

    override fun onResume() {
        super.onResume()
        // Retries starting the receiver each time the screen returns to the foreground.
        startReceiveIfNeeded()
    }

    private fun processIntent() {
        startReceiveIfPossible = intent.getBooleanExtra(OifiuiConstants.EXTRA_KEY_START_RECEIVE_SONIC_IF_POSSIBLE, false)
        hasGuajiang = intent.getBooleanExtra(OifiuiConstants.EXTRA_KEY_HAS_GUAJIANG, false)
        loadNewUrlImmediately = intent.getBooleanExtra(OifiuiConstants.EXTRA_KEY_LOAD_NEW_URL_IMMEDIATELY, false)
        startReceiveIfNeeded()

        val urlOrPath = intent.getStringExtra(OifiuiConstants.EXTRA_KEY_URL)
        // A missing or blank type becomes "url".
        val type = intent.getStringExtra("type")?.let { if (it.isNullOrBlank()) "url" else it } ?: "url"
        mRecordTitle = intent.getStringExtra(OifiuiConstants.EXTRA_KEY_TITLE)
        if (mType.isBlank() || loadNewUrlImmediately) {
            mType = type
        }
        val data = SoundData()
        data.type = type
        data.content = urlOrPath
        data.tit = mRecordTitle
        showNotificationOrLoadUrl(type, urlOrPath, data)
    }

    private fun startReceiveIfNeeded() {
        if (startReceiveIfPossible && OifiUiSDK.isKeepStart() && !OifiUiSDK.getInstance().isReceiving) {
            OifiUiSDK.getInstance().startReceiveSonic(false)
        }
    }

    private fun isNewUrl(newUrl: String?): Boolean = mLastUrl.equals(newUrl?.split(OifiuiConstants.URL_SPLIT_FLAG)?.get(0), true).not()

    /**
     * load new url
     * @param newUrl
     */
    protected fun loadUrl(newUrl: String?) {
        // Content whose prefix starts with "http" loads in the WebView; otherwise the whole string
        // is tried as a file path; if neither applies, nothing changes.
        if (newUrl == null) {
            return
        }
        newUrl.split(OifiuiConstants.URL_SPLIT_FLAG)[0].let {
            if (it.startsWith("http", true)) {
                wv_oifiui.visibility = View.VISIBLE
                iv_webview_over_layer.visibility = View.GONE
                mUrl = newUrl
                mLastUrl = it
                showLoadingDialog()
                // Marks the record with status 1 and the current guajiang flag before loading.
                DbHelper.updateStatus(newUrl, 1, hasGuajiang)
                wv_oifiui.loadUrl(mUrl)
            } else if (File(newUrl).exists()) {
                mUrl = newUrl
                mLastUrl = it
                showLocalImg(newUrl)
            }
        }
    }

    private fun showLoadingDialog() {
        DialogLoading.showDialog(this)
        mHandler.postDelayed(cancelLoadingDialogRunnable, 3000)
    }

    private fun hideLoadingDialog() {
        mHandler.removeCallbacks(cancelLoadingDialogRunnable)
        DialogLoading.cancelDialog()
    }

    /**
     * Null content is ignored, and a repeat of the shown URL only restarts receiving; new content
     * is either loaded or queued, as the branches below decide.
     */
    private fun showNotificationOrLoadUrl(oifiType: String?, oifiContent: String?, data: SoundData?) {
        oifiContent?.run {
            if (isNewUrl(oifiContent).not()) {
                // A repeated URL is not a new page, so this takes back one count from the shared
                // counter that start() increments.
                urlCountSinceStart--
                restartRecordingOne()
            } else {
                val urlKey = getUrlKey(oifiContent)
                val isGuajiangUrl = OifiuiCommonUtil.isGuajiangUrl(urlKey)

                // mLastUrl starts empty, so the first content always loads directly.
                if (mLastUrl.isNullOrBlank() || loadNewUrlImmediately) {
                    loadUrl(oifiContent)
                } else {
                    val title = data?.tit ?: ""
                    var bean = SdxGujiangBean(oifiContent, true, isGuajiangUrl, title)
                    // Subclasses hear only about the first arrival of a key; later repeats just
                    // replace the stored bean.
                    if (newSonicInfoMap.get(urlKey) == null) {
                        receiveNewInfo(bean)
                    }
                    newSonicInfoMap[urlKey] = bean
                    // For example, with two distinct keys queued, the pattern is formatted with 2.
                    tv_notification.text = MessageFormat.format(notificationInfo, newSonicInfoMap.size)
                    tv_notification.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun restartRecordingOne() {
        // Starts receiving only when the SDK is not in keep-start mode, the opposite of the check
        // in startReceiveIfNeeded.
        if (OifiUiSDK.isKeepStart().not()) {
            OifiUiSDK.getInstance().startReceiveSonic()
        }
    }

    /**
     * Null or blank input gives ""; otherwise the text before the split flag, so "a" + flag + "b"
     * gives "a".
     */
    private fun getUrlKey(url: String?): String {
        return url?.let {
            if (it.isBlank()) {
                return ""
            }
            return url.split(OifiuiConstants.URL_SPLIT_FLAG)[0]
        } ?: ""
    }

    private fun initSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // enable WebView debugging only for debuggable builds
            if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        }
        // An error hides the WebView and shows the error layout; the page title fills mRecordTitle
        // only when it is empty, though the shown title always updates.
        wv_oifiui.initWebViewClient(this, object : MyWebview.WebListener{
            override fun isError(isError: Boolean, statusCode: Int) {
                if (isError) { // 页面返回错误码，标识失败
                    wv_oifiui.visibility = View.GONE
                    rl_web_error.visibility = View.VISIBLE
                }
            }

            override fun getTitle(title: String?) {
                if (!title.isNullOrBlank()) {
                    mRecordTitle = if (mRecordTitle.isNullOrBlank()) title else mRecordTitle
                    setMiddleTitle(title)
                }
            }

            override fun onFinish() {
                hideLoadingDialog()
            }

            override fun onLoading(progress: Int) {
            }

            override fun onShouldOverrideUrlLoadingCalled(url: String?) {
            }
        })

        // add JavascriptInterface
        val jsInterfaceObject = getJsInterfaceObject()
        val jsInterfaceName = getJsInterfaceName()
        // The default object is null, so nothing is registered unless a subclass supplies both an
        // object and a non-blank name.
        if (null != jsInterfaceObject && !jsInterfaceName.isNullOrBlank()) {
            wv_oifiui.addJavascriptInterface(jsInterfaceObject, jsInterfaceName)
        }

    }

    /**
     * 注册JavascriptInterface，用于Js调用自己的方法
     * @return jsFunc
     */
    protected open fun getJsInterfaceObject(): Any? {
        return null
    }

    /**
     * 注册JavascriptInterface，用于Js调用自己的方法
     * @return jsFuncName
     */
    protected open fun getJsInterfaceName(): String? {
        return "JsFunction"
    }

    protected fun getWebview(): MyWebview = wv_oifiui

    /**
     * Back press and the top-left button share backAction, so receiving stops and QR visits are
     * saved either way.
     */
    override fun onBackPressed() {
        backAction()
    }

    override fun topLeftClickAction() {
        backAction()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared gate so the next start() call launches normally.
        isCreated = false
        urlCountSinceStart = 0
        hideLoadingDialog()
        if (wv_oifiui == null) {
            return
        }
        try {
            // Detaches the WebView from its container before destroying it; any exception is
            // printed, not rethrown.
            findViewById<RelativeLayout>(R.id.ll_wb_container).removeView(wv_oifiui)
            wv_oifiui.removeAllViews()
            wv_oifiui.destroy()
            OifiuiCommonUtil.removeCookie(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 退出页面整个流程，停止录音、插入数据库
     */
    private fun backAction() {
        OifiUiSDK.getInstance().stopReceiveSonic(false)
        hideLoadingDialog()
        if (mType == TYPE_QRCODE) {
            if (mRecordTitle.isNullOrBlank()) {
                mRecordTitle = mUrl.replaceFirst("http://", "", true).replaceFirst("https://", "", true)
            }
            var data = SoundData()
            data.content = mUrl
            data.tit = mRecordTitle
            data.type = "url"
            DbHelper.save(data, 1)
        }

        finish()
    }

    override fun onUpdateResFinish() {
    }

    /**
     * Results are ignored unless this screen was opened with receiving enabled; for "file" results
     * the local path is shown instead of the content.
     */
    override fun onReceiveResult(result: SoundData?) {
        if(startReceiveIfPossible.not()){
            return
        }
        result?.run {
            val realContent = if ("file".equals(type, true)) localFilePath else content
            showNotificationOrLoadUrl(type, realContent, result)
        }
    }

    override fun onReceiveError(errBody: SoundData?) {
    }

    override fun onStartReceive() {
    }

    override fun onStopReceive() {
    }

    /**
     * 子类去展示新消息详细内容
     */
    protected open fun receiveNewInfo(bean: SdxGujiangBean) {

    }

    /**
     * Shows the file as an image over the hidden WebView, with the background cleared so only the
     * image appears.
     */
    private fun showLocalImg(filePath: String) {
        DbHelper.updateStatus(filePath, 1)
        wv_oifiui.visibility = View.GONE
        iv_webview_over_layer.visibility = View.VISIBLE
        iv_webview_over_layer.setBackgroundResource(0)
        iv_webview_over_layer.setImageURI(Uri.fromFile(File(filePath)))
    }

    protected open fun getOverlayContainer(): ViewGroup?{
        return null
    }

    companion object {
        val TAG = "OifiuiWebviewActivity"
        @JvmStatic
        val TYPE_QRCODE = "qrcode_type"
        /**
         * Shared by all instances; start() uses both fields to block repeated launches.
         */
        private var isCreated: Boolean = false
        private var urlCountSinceStart = 0

        /**
         * Synchronized so concurrent calls update the counter one at a time. With the default
         * target, the first call makes the count 1 and launches. A second call before afterCreate
         * sets isCreated makes it 2 and returns. A non-activity context needs
         * FLAG_ACTIVITY_NEW_TASK to start an activity.
         */
        @JvmStatic
        @JvmOverloads
        @Synchronized
        fun start(from: Context,
                  urlOrFilePath: String?,
                  reloadNewUrlImmediately: Boolean = false,
                  startReceiveSonic: Boolean = true,
                  type: String? = "url", tit: String? = "",
                  hasGuajiang:Boolean = false) {
            val fromActivity = from is Activity
            val targetWebviewAct = OifiUiSDK.getInstance().targetWebviewAct
            if(targetWebviewAct == OifiuiWebviewActivity::class.java){
                urlCountSinceStart++
                if (urlCountSinceStart > 1 && !isCreated) {
                    return
                }
            }
            val intent = Intent(from, targetWebviewAct)
            if (!fromActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra(OifiuiConstants.EXTRA_KEY_URL, urlOrFilePath)
            intent.putExtra(OifiuiConstants.EXTRA_KEY_TITLE, tit)
            intent.putExtra("type", type)
            intent.putExtra(OifiuiConstants.EXTRA_KEY_HAS_GUAJIANG, hasGuajiang)
            intent.putExtra(OifiuiConstants.EXTRA_KEY_START_RECEIVE_SONIC_IF_POSSIBLE, startReceiveSonic)
            intent.putExtra(OifiuiConstants.EXTRA_KEY_LOAD_NEW_URL_IMMEDIATELY, reloadNewUrlImmediately)
            from.startActivity(intent)
        }
    }
}
