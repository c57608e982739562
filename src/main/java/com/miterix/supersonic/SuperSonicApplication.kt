package com.miterix.supersonic

import android.app.Application
import com.miterix.supersonic.activity.HistoryActivity
import com.miterix.supersonic.activity.ImageActivity
import com.miterix.supersonic.activity.WebViewActivity
import com.miterix.supersonic.icomet.ICometPresenter
import com.miterix.supersonic.utils.ShortcutsHelp
import com.miterix.supersonic.utils.SonicPresenter
import com.miterix.swsdk.SoundSdk
import com.miterix.swsdk.callback.OnInitListener
import com.miterix.ui.oifisdk.OifiUiSDK
import com.tendcloud.tenddata.TCAgent

class SuperSonicApplication : Application() {

    companion object {
        /** Sound SDK registration id and key of this app. */
        const val SDK_PID = "supersonic_pid"
        const val SDK_PKEY = "supersonic_pkey"
        /** TalkingData app id and channel. */
        const val TD_APP_ID = "supersonic_td_app_id"
        const val TD_CHANNEL_ID = "supersonic"

        private lateinit var sApp: SuperSonicApplication

        @JvmStatic
        fun getApp(): SuperSonicApplication = sApp
    }

    override fun onCreate() {
        super.onCreate()
        sApp = this
        SoundSdk.params.setRelayKeys(getString(R.string.relay_ble_key), getString(R.string.relay_wifi_key))
        // Listening is allowed only once the SDK reports a successful init.
        OifiUiSDK.initSdk(this, SDK_PID, SDK_PKEY, object : OnInitListener {
            override fun onFinish(code: Int) {
                SonicPresenter.isInitSDK = code == 0
            }
        })
        // Heard urls, pictures and the history open the app's own screens.
        OifiUiSDK.getInstance().setWebViewActivityClass(WebViewActivity::class.java)
        OifiUiSDK.getInstance().setImageActivityClass(ImageActivity::class.java)
        OifiUiSDK.getInstance().setHistoryActivityClass(HistoryActivity::class.java)
        OifiUiSDK.enableContentUi = true
        OifiUiSDK.enableColorUi = true
        // Must be registered before MainActivity is created.
        registerActivityLifecycleCallbacks(ICometPresenter())
        TCAgent.init(this, TD_APP_ID, TD_CHANNEL_ID)
        ShortcutsHelp(this)
    }
}
