/*
 * Shows a local image through the oifisdk base screen and adds the same shake-to-open-dialog
 * behaviour as the history screen. The shake helper starts in onStart and stops in onStop unless
 * WebViewActivity.isFromShake is set. showPop pauses it while the ListenerFragment dialog is open,
 * and mIsShake marks that span.
 */
package com.miterix.supersonic.activity

import android.os.Bundle

import com.miterix.supersonic.fragment.ListenerFragment
import com.miterix.supersonic.utils.Logger
import com.miterix.supersonic.utils.SensorManagerHelper
import com.miterix.ui.oifisdk.activity.OifiuiShowLocalImgActivity

class ImageActivity : OifiuiShowLocalImgActivity() {

    val mSensorHelper by lazy {
        SensorManagerHelper(this).also { helper ->
            helper.setOnShakeListener(object : SensorManagerHelper.OnShakeListener {
                override fun onShake() {
                    showPop()
                }
            })
        }
    }

    /**
     * Set just before the dialog is shown and cleared on dismiss; nothing in this file reads it.
     */
    var mIsShake = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    internal fun showPop(){
        mSensorHelper.stop()
        val fragment = ListenerFragment()
        fragment.setOnDismissListener(object : ListenerFragment.OnDialogDismissListener {
            override fun onDismiss() {
                mIsShake = false
                mSensorHelper.start()
            }
        })
        mIsShake = true
        fragment.show(supportFragmentManager, "")
    }

    override fun onStart() {
        Logger.d("webview-start")
        // While WebViewActivity.isFromShake is true, this screen leaves the sensor untouched on
        // start and stop.
        if(!WebViewActivity.isFromShake){
            // Sensor start and stop run before the matching super call, and both are skipped
            // together, so a skipped start is never followed by a stop here.
            mSensorHelper.start()
        }
        super.onStart()
    }

    override fun onStop() {
        Logger.d("webview-stop")
        if(!WebViewActivity.isFromShake){
            mSensorHelper.stop()
        }
        super.onStop()
    }

    override fun onDestroy() {
        Logger.d("webview-destroy")
        super.onDestroy()
    }
}
