package com.miterix.ui.oifisdk.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for a vertical list: horizontalSpace on the left and right of every row, verticalSpace
 * between two rows (none above the first).
 */
class OifiuiSpacesItemDecoration(private val horizontalSpace: Int, private val verticalSpace: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = horizontalSpace
        outRect.right = horizontalSpace
        outRect.top = if (parent.getChildAdapterPosition(view) > 0) verticalSpace else 0
    }
}
