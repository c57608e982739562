/*
 * A theme: its logo by URI or resource id, style code, name, title and creation-time timestamp.
 */
package com.miterix.supersonic

data class ThemeInfo (
    var logoUri: String? = null,
    var logoResId: Int = 0,
    var style: Int = 0,
    var name: String? = null,
    var title: String? = null,
    var updateTime: Long = System.currentTimeMillis()
)
