/*
 * Keeps the current loading dialog in a static field, so any caller can close it without holding a
 * reference. The dialog is an untitled ProgressBar on a transparent window, and a touch outside it
 * does not cancel it.
 */
package com.miterix.supersonic.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * One loading spinner at a time: showDialog replaces any shown one, cancelDialog closes it.
 */
public class DialogLoading {

    private static Dialog sDialog;

    public static void showDialog(Context context) {
        cancelDialog();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        sDialog = dialog;
        dialog.show();
    }

    public static void cancelDialog() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        // The field is cleared even when the dialog is no longer showing, so a dialog dismissed
        // some other way is not kept.
        sDialog = null;
    }
}
