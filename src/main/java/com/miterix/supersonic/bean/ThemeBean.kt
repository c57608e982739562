package com.miterix.supersonic.bean

/**
 * The server theme of a user id, kept as JSON. themeCode is the template code from the theme
 * headers (0 is the default theme), changeMD5 the zip's Content-MD5 and path the absolute path of
 * the unzipped logo.
 */
data class ThemeBean(var title: String?,
                     var themeCode: Int,
                     var changeMD5: String?,
                     var path: String?)
