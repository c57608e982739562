/*
 * Reports whether a receive callback, held only through a weak reference, is currently in the
 * foreground. For platform or AndroidX fragments the answer is computed live from the fragment's
 * own state. For an Activity it is the flag set through setResumed, which the owner must keep in
 * step with lifecycle events. A cleared reference or any other callback type reports false.
 */
package com.miterix.ui.oifisdk.bean

import android.app.Activity
import androidx.fragment.app.Fragment
import com.miterix.ui.oifisdk.callback.IReceiveCallback
import java.lang.ref.WeakReference

data class ReceiveCallbackStatusBean(var callbackRef: WeakReference<IReceiveCallback>) {
    /**
     * Only read when the callback is an Activity; fragment callbacks ignore it.
     */
    private var resumed = false
    fun setResumed(resume: Boolean) {
        resumed = resume
    }

    val isResumed: Boolean
        get() {
            val iReceiveCallback: IReceiveCallback? = callbackRef.get()
            return if (iReceiveCallback != null) {
                // Both fragment branches require the fragment to be not hidden, visible, marked
                // with a user-visible hint and resumed.
                if (iReceiveCallback is android.app.Fragment) {
                    (!iReceiveCallback.isHidden
                        && iReceiveCallback.isVisible
                        && iReceiveCallback.userVisibleHint
                        && iReceiveCallback.isResumed)
                } else if (iReceiveCallback is Fragment) {
                    (!iReceiveCallback.isHidden
                        && iReceiveCallback.isVisible
                        && iReceiveCallback.userVisibleHint
                        && iReceiveCallback.isResumed)
                } else if (iReceiveCallback is Activity) {
                    resumed
                } else {
                    false
                }
            } else {
                false
            }
        }

}
