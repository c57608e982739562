package com.miterix.ui.oifisdk.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * One shared loading spinner. Showing it again replaces the previous one; cancelDialog may be
 * called at any time, also when nothing shows or the owning activity is finishing.
 */
object DialogLoading {

    private var mDialog: Dialog? = null

    @JvmStatic
    fun showDialog(activity: Activity?) {
        cancelDialog()
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return
        }
        val dialog = Dialog(activity)
        dialog.setOwnerActivity(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(ProgressBar(activity))
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        mDialog = dialog
        dialog.show()
    }

    @JvmStatic
    fun cancelDialog() {
        val dialog = mDialog ?: return
        mDialog = null
        val owner = dialog.ownerActivity
        // A dialog whose activity is already destroyed has no window left to remove it from.
        if (dialog.isShowing && owner?.isDestroyed != true) {
            try {
                dialog.dismiss()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }
}
