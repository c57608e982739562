/*
 * Watches activity lifecycle events to run icomet push handling from MainActivity. When a
 * MainActivity is created it is kept and the icomet service is started on channel CNAME. Each
 * activity resume registers the receiver on the kept activity, and each activity destroy
 * unregisters it. The kept reference is cleared only when that same activity is destroyed.
 * pushMessage sends text to the same channel through APIRequest and only logs the outcome.
 */
package com.miterix.supersonic.icomet

import android.app.Activity
import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import com.miterix.supersonic.activity.MainActivity
import com.miterix.supersonic.network.APIRequest
import com.miterix.supersonic.utils.Logger
import com.tendcloud.tenddata.TCAgent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 接受icomet 推送
 */
class ICometPresenter : Application.ActivityLifecycleCallbacks {

    companion object {
        internal var TAG = "ICometPresenter"
        private var CNAME = "superg"
    }

    /**
     * Created once, so the instance that gets registered is also the one later unregistered.
     */
    private val mICometReceiver: ICometReceiver by lazy { ICometReceiver() }
    private val mICometFilter: IntentFilter by lazy {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ICometContant.ACTION_MESSAGE_ARRIVED)
        // Ordered broadcasts reach higher-priority receivers first, and ICometReceiver aborts
        // them.
        intentFilter.priority = 200
        intentFilter
    }

    override fun onActivityPaused(activity: Activity?) {

    }

    /**
     * Runs for every activity, but always registers on the kept MainActivity.
     */
    override fun onActivityResumed(activity: Activity?) {
        if (mActivity != null) {
            mActivity!!.registerReceiver(mICometReceiver, mICometFilter)
        }

    }

    override fun onActivityStarted(activity: Activity?) {

    }

    override fun onActivityDestroyed(activity: Activity?) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the exception is caught and printed.
        try {
            if (mActivity != null) {
                mActivity!!.unregisterReceiver(mICometReceiver)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A destroyed MainActivity is not used again; the next one is kept when it is created.
        if (activity == mActivity) {
            mActivity = null
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

    }

    override fun onActivityStopped(activity: Activity?) {

    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        Logger.d("${activity?.javaClass}    v.s. ${MainActivity::class.java}   ==> ${activity?.javaClass == MainActivity::class.java}")
        // Compares exact classes, so a subclass of MainActivity does not match.
        if (activity?.javaClass == MainActivity::class.java) {
            mActivity = activity
            startService()
        }
    }

    private var mActivity:Activity? = null
    fun startService() {
        Logger.d("启动icomet服务", TAG)
        ICometService.startICometService(mActivity, CNAME)
    }

    /**
     * TextUtils.isEmpty is true for null as well, so the later msg!! is reached only with text.
     */
    fun pushMessage(msg: String?) {
        if (TextUtils.isEmpty(msg)) {
            Logger.d("发送消息失败, msg为空", TAG)
            return
        } else {
            Logger.d("发送icomet消息..... $msg", TAG)
            TCAgent.onEvent(mActivity, "IComet发送消息", msg)
            APIRequest.pushIcomet(CNAME, msg!!, object : Callback<PushResponse> {
                override fun onFailure(call: Call<PushResponse>, t: Throwable?) {
                    Logger.d("push failure ${t?.message}", TAG)
                }

                override fun onResponse(call: Call<PushResponse>, response: Response<PushResponse>?) {
                    Logger.d("push onResponse ${response?.code()}  ${response?.message()}", TAG)
                }
            })
        }
    }

}
