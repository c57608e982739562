/*
 * Small helpers shared by the UI SDK: toasts that tolerate a null context, string lookups that
 * fall back to an empty string, and millisecond timestamps formatted as text.
 */
package com.miterix.ui.oifisdk

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Date

fun CharSequence.isEmpty() = TextUtils.isEmpty(this) //用于判断CharSequence是否为空

@JvmOverloads
fun showToast(context: Context?, msg: String, duration: Int = Toast.LENGTH_SHORT) {
    // A null context shows nothing; the toast is built on the application context rather than the
    // one passed in.
    context?.run {
        Toast.makeText(applicationContext, msg, duration).show()
    }
}

@JvmOverloads
fun showToast(context: Context?, msgId: Int, duration: Int = Toast.LENGTH_SHORT) {
    context?.run {
        Toast.makeText(applicationContext, msgId, duration).show()
    }
}

fun Context.getStringRes(resId: Int) = resources?.getString(resId) ?: ""

/**
 * Formats in the default locale and time zone, so 0 with a UTC zone gives "1970-01-01 00:00:00".
 */
fun msec2date(msec: Long = System.currentTimeMillis(), format: String = "yyyy-MM-dd HH:mm:ss"): String {
    return SimpleDateFormat(format).format(Date(msec))
}

fun msec2dateChinese(msec: Long = System.currentTimeMillis(), format: String = "yyyy年MM月dd日 HH:mm:ss"): String {
    return SimpleDateFormat(format).format(Date(msec))
}

fun getResString(resId: Int) = OifiUiSDK.getContext()?.getString(resId) ?: ""
