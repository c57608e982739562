package com.miterix.supersonic.utils;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * Status bar helpers for pages drawn under the status bar.
 */
public class RxBarUtils {

    /**
     * Sets the view's top margin to the status bar height, so it sits just below the bar. Setting
     * (not adding) keeps a second call on the same view harmless. A null view is ignored.
     */
    public static void setMarginStatusBar(View v) {
        if (v == null) {
            return;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = getStatusBarHeight(v.getResources());
            v.setLayoutParams(lp);
        }
    }

    public static int getStatusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
