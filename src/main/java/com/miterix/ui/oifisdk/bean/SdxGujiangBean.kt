/*
 * Holds a URL with a validity flag (default true), a second flag (default false) and an optional
 * title (default empty).
 */
package com.miterix.ui.oifisdk.bean

data class SdxGujiangBean(var url: String, var isValid: Boolean = true, var isGuajiangUrl: Boolean = false, var tit: String? = "")
