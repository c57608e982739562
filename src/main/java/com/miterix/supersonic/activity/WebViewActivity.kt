/*
 * Extends the SDK web view screen with shake detection: a shake stops the sensor and opens a
 * ListenerFragment dialog, and dismissing the dialog restarts the sensor. While the dialog is
 * open, mIsShake drops sound results before they reach the base class. The companion functions
 * record the shake origin in a shared flag before delegating to the base start, and each new
 * instance copies that flag when it is constructed.
 */
package com.miterix.supersonic.activity

import android.app.Activity
import android.os.Bundle
import com.miterix.supersonic.fragment.ListenerFragment
import com.miterix.supersonic.utils.Logger
import com.miterix.supersonic.utils.SensorManagerHelper
import com.miterix.swsdk.bean.SoundData
import com.miterix.ui.oifisdk.activity.OifiuiWebviewActivity

class WebViewActivity : OifiuiWebviewActivity() {

    /**
     * Built on first use, in onStart or showPop, with the shake callback already attached.
     */
    val mSensorHelper: SensorManagerHelper by lazy {
        SensorManagerHelper(this).also {
            it.setOnShakeListener(object : SensorManagerHelper.OnShakeListener {
                override fun onShake() {
                    showPop()
                }
            })
        }
    }

    /**
     * True from the moment the dialog is shown until its dismiss callback runs.
     */
    var mIsShake = false

    /**
     * The shared flag as this screen was opened; a later start of another screen changes the flag,
     * not how this one treats its sensor.
     */
    private val mFromShake = isFromShake

    private var mDialog: ListenerFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.d("webview-onCreate")
    }

    override fun afterCreate() {
        super.afterCreate()
        getWebview().reload()
    }

    fun showPop() {
        // The sensor is stopped first so that further shakes cannot open more dialogs while this
        // one is up.
        mSensorHelper.stop()
        mDialog = ListenerFragment()
        mDialog?.setOnDismissListener(object: ListenerFragment.OnDialogDismissListener {
            override fun onDismiss() {
                mSensorHelper.start()
                mIsShake = false
            }
        })
        mIsShake = true
        mDialog?.show(supportFragmentManager, "")
    }


    override fun onStart() {
        // When opened from a shake, the lifecycle neither starts nor stops the sensor here, and it
        // stays off while this screen's listener dialog is open.
        if (!mFromShake && !mIsShake) {
            mSensorHelper.start()
        }
        super.onStart()
    }


    override fun onStop() {
        if (!mFromShake) {
            mSensorHelper.stop()
        }

        super.onStop()
    }

    override fun onReceiveResult(result: SoundData?) {
        // Results that arrive while the listener dialog is open are discarded.
        if (mIsShake) {
            return
        }
        super.onReceiveResult(result)
    }

    companion object {
        var isFromShake = false

        /**
         * The flag is written before the start call so the new screen can read it during
         * construction; this overload always passes false for reloadNewUrlImmediately.
         */
        fun startFromShake(activity: Activity, url: String, isFromShake: Boolean = false, startReceiveSonic: Boolean) {
            WebViewActivity.isFromShake = isFromShake
            OifiuiWebviewActivity.start(activity, url, false, startReceiveSonic)
        }



        fun startFromShake(activity: Activity, url: String, reloadNewUrlImmediately: Boolean, startReceiveSonic: Boolean, type: String?, tit: String?, isFromShake: Boolean = false) {
            WebViewActivity.isFromShake = isFromShake
            OifiuiWebviewActivity.start(activity, url, reloadNewUrlImmediately, startReceiveSonic, type, tit)
        }

    }
}
