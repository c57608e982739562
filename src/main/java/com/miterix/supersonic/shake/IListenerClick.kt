/*
 * Callbacks that a fragment uses to report scan and close clicks.
 */
package com.miterix.supersonic.shake

/**
 * 用来通知fragment被点击
 */
interface IListenerClick {
    fun onScanClick(isToScan:Boolean)
    fun onCloseClick()
}
