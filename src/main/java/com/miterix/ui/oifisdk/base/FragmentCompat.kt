package com.miterix.ui.oifisdk.base

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Fragment.requireView() for androidx.fragment 1.0.x, which lacks it; where Fragment has the
 * member, the member is called instead.
 */
fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this has no view: onCreateView returned null or has not run yet")
