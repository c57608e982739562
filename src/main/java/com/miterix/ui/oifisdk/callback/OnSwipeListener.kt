/*
 * Single callback fired when the delete action of a swiped item is tapped, passing its position.
 */
package com.miterix.ui.oifisdk.callback

interface OnSwipeListener {
    /**
     * 侧滑并且点击了删除
     */
    fun onDel(pos: Int)
}
