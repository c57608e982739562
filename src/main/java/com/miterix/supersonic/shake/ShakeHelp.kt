/*
 * Opens a ListenerFragment dialog when the device is shaken. Shake detection stops while the
 * dialog is open and resumes when it is dismissed, so one shake gives one dialog. The host calls
 * onStart and onStop to follow its own lifecycle.
 */
package com.miterix.supersonic.shake

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.miterix.supersonic.fragment.ListenerFragment
import com.miterix.supersonic.utils.SensorManagerHelper

/**
 * 控制摇晃
 */
class ShakeHelp(val activity:FragmentActivity) {

    /**
     * Lazy, so the listener is attached once and the same helper is started and stopped.
     */
    val mSensorHelper by lazy {
        val helper = SensorManagerHelper(activity)
        helper.setOnShakeListener(object:SensorManagerHelper.OnShakeListener{
            override fun onShake() {
                showPop()
            }
        })
        helper
    }

    var mDialog: ListenerFragment? = null

    internal fun showPop()
    {
        // Stopped first so that shakes during the dialog open no more dialogs.
        mSensorHelper.stop()
        mDialog = ListenerFragment()
        mDialog?.setOnDismissListener(object : ListenerFragment.OnDialogDismissListener {
            override fun onDismiss() {
                mSensorHelper.start()
            }
        })
        mDialog?.show(activity.supportFragmentManager, "")
    }

    fun hideDialog()
    {
        // Dismisses only the most recently shown dialog.
        mDialog?.dismiss()
    }

    fun onStart()
    {
        mSensorHelper.start()
    }

    fun onStop()
    {
        mSensorHelper.stop()
    }



}
