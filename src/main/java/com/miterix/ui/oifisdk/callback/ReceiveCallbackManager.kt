/*
 * Tracks every created activity through weak references, and keeps a list of receive callbacks,
 * each paired with a resumed flag. SDK receive events are relayed only to callbacks whose flag is
 * set. Activity lifecycle events register activities that implement IReceiveCallback, hook
 * fragment callbacks so fragments register once their views exist, and flip the resumed flag on
 * resume and pause. Start and stop counts decide foreground state, and receiving stops when the
 * last page stops. Destroyed activities and cleared callback references are pruned on destroy.
 */
package com.miterix.ui.oifisdk.callback

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.miterix.swsdk.activity.ShadowActivity
import com.miterix.swsdk.bean.SoundData
import com.miterix.ui.oifisdk.OifiUiSDK
import com.miterix.ui.oifisdk.bean.ReceiveCallbackStatusBean

import java.lang.ref.WeakReference

object ReceiveCallbackManager : Application.ActivityLifecycleCallbacks, IReceiveCallback {

    /**
     * Weak references let finished activities be collected, and entries are removed in
     * onActivityDestroyed.
     */
    val mAllActivityManager = arrayListOf<WeakReference<Activity>>()
    /**
     * Last resumed activity, used by onReceiveError as a fallback handler.
     */
    var currentResumeActivity: WeakReference<Activity>? = null
    /**
     * Registration order is delivery order, and a bean whose reference has been cleared stays
     * until an IReceiveCallback activity is destroyed.
     */
    val mCallbacks = arrayListOf<ReceiveCallbackStatusBean>()

    fun registerCallback(target: IReceiveCallback) {
        // Finds beans already holding this target, so a fragment or activity registered twice is
        // kept only once.
        val callbacks = mCallbacks.filter { it.callbackRef.get()?.equals(target) ?: false }
        // The labelled run lets the loop return without registering when a match exists, and
        // take(1) limits the check to the first match.
        run breaking@ {
            callbacks.take(1).forEach {
                //只返回第一个
                return@breaking
            }
            registerCallback(ReceiveCallbackStatusBean(WeakReference(target)))
        }
    }

    fun registerCallback(target: ReceiveCallbackStatusBean) {
        mCallbacks.add(target)
        // A bean that is not resumed gets events only after its flag is set, while a resumed one
        // is brought up to date at once.
        if (!target.isResumed) {
            return
        }
        val sdk = OifiUiSDK.getInstance()
        target.callbackRef.get()?.apply {
            when {
                // Replays the SDK's current state in order: when both flags are true,
                // onUpdateResFinish runs before onStartReceive.
                sdk.isUpdateResFinish and sdk.isReceiving -> {
                    onUpdateResFinish()
                    onStartReceive()
                }
                sdk.isUpdateResFinish -> onUpdateResFinish()
                sdk.isReceiving -> onStartReceive()
            }
        }
    }

    /**
     * Finishes every tracked activity that is still alive and skips cleared references.
     */
    fun closeAllActivity() {
        mAllActivityManager.forEach {
            it.get()?.finish()
        }
    }

    fun closeOtherActivity(exceptActivity: Activity) {
        mAllActivityManager.forEach {
            val target = it.get()
            if (target != null && target != exceptActivity) {
                target.finish()
            }
        }
    }

    /**
     * -1 means no page has started. onActivityStarted moves it to 0 before counting, so the first
     * start gives 1 and isInForeground becomes true.
     */
    var frontPageCount: Int = -1

    fun isInForeground() = frontPageCount >= 1

    /**
     * Registered with recursive set to true, so nested child fragments are also seen. Fragments
     * implementing IReceiveCallback register once their view exists, deduplicated by the first
     * registerCallback overload.
     */
    private val fragmentV4LifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            super.onFragmentViewCreated(fm, f, v, savedInstanceState)
            if (f is IReceiveCallback) {
                registerCallback(f)
            }
        }
    }

    /**
     * Events are sent only to beans marked resumed, and beans with cleared references are passed
     * over.
     */
    override fun onUpdateResFinish() {
        mCallbacks.filter {
            it.isResumed
        }.forEach {
            it.callbackRef.get()?.apply {
                onUpdateResFinish()
            }
        }
    }

    override fun onStartReceive() {
        mCallbacks.filter {
            it.isResumed
        }.forEach {
            it.callbackRef.get()?.apply {
                onStartReceive()
            }
        }
    }

    override fun onStopReceive() {
        mCallbacks.filter {
            it.isResumed
        }.forEach {
            it.callbackRef.get()?.apply {
                onStopReceive()
            }
        }
    }

    override fun onReceiveResult(result: SoundData) {
        mCallbacks.filter {
            it.isResumed
        }.forEach { bean ->
            bean.callbackRef.get()?.apply {
                onReceiveResult(result)
            }
        }
    }

    override fun onReceiveError(errBody: SoundData) {
        // Counts resumed beans even when their reference has been cleared, then falls back in two
        // steps if the count is zero.
        var handlerCount = 0
        mCallbacks.filter {
            it.isResumed
        }.forEach { bean ->
            handlerCount++
            bean.callbackRef.get()?.apply {
                onReceiveError(errBody)
            }
        }
        // With no resumed bean, the current resumed activity gets the error if it implements
        // IReceiveCallback.
        if (handlerCount <= 0) {
            currentResumeActivity?.get()?.also {
                if (it is IReceiveCallback) {
                    it.onReceiveError(errBody)
                    handlerCount++
                }
            }
        }

        // If nothing handled the error, receiving is restarted.
        if (handlerCount <= 0) {
            OifiUiSDK.getInstance().startReceiveSonic()
        }

    }

    //生命周期代理实现动作统一化----------------------------------
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        activity?.apply {
            mAllActivityManager.add(WeakReference(this))
            if (activity is IReceiveCallback) {
                registerCallback(ReceiveCallbackStatusBean(WeakReference(activity)))
            }
            if (activity is FragmentActivity) {
                // Hooks the fragment callbacks for each FragmentActivity so its fragments can
                // register.
                activity.supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentV4LifecycleCallbacks, true)
            }
            if (activity is Fragment) {
                activity.childFragmentManager.registerFragmentLifecycleCallbacks(fragmentV4LifecycleCallbacks, true)
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (frontPageCount <= -1) {
            frontPageCount = 0
        }
        frontPageCount++
    }

    override fun onActivityResumed(activity: Activity?) {
        activity?.apply {

            // An activity whose localClassName equals ShadowActivity's canonical name is not
            // stored as currentResumeActivity.
            if (localClassName != ShadowActivity::class.java.canonicalName) {
                currentResumeActivity = WeakReference(activity)
            }

            if (activity is IReceiveCallback) {
                mCallbacks.filter {
                    it.callbackRef.get()?.equals(activity) ?: false
                }.forEach {
                    // Marks this activity's beans resumed so they start getting events, and
                    // onActivityPaused clears the flag again.
                    it.setResumed(true)
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity?) {
        activity?.apply {
            if (activity is IReceiveCallback) {
                mCallbacks.filter {
                    it.callbackRef.get()?.equals(activity) ?: false
                }.forEach {
                    it.setResumed(false)
                }
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Worked case: one started page gives 1, and its stop drops the count to 0. That resets it
        // to -1 and, unless keepInBackground is set, stops receiving.
        if (--frontPageCount <= 0) {
            frontPageCount = -1
            if (!OifiUiSDK.keepInBackground) {
                OifiUiSDK.getInstance().stopReceiveSonic(false)
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
        activity?.apply {
            // Collects matches first and removes them afterwards, so the list is not changed while
            // it is being iterated.
            mAllActivityManager.filter {
                it.get() == activity
            }.forEach {
                mAllActivityManager.remove(it)
            }

            if (activity is IReceiveCallback) {
                mCallbacks.filter {
                    // The elvis default of true also removes beans whose reference has been
                    // cleared, so stale entries are pruned here.
                    it.callbackRef.get()?.equals(activity) ?: true
                }.forEach {
                    mCallbacks.remove(it)
                }
            }

        }
    }
}
