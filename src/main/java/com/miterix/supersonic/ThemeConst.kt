/*
 * Gathers theme constants: style codes, the key holding the selected index, and per-slot key,
 * logo-name and default-name lists. The key list has twelve entries, two built-in defaults then
 * THEME_SIZE custom slots, so custom slot n sits at key index n+1.
 */
package com.miterix.supersonic

import java.util.ArrayList

interface ThemeConst {
    companion object {
        /**
         * 自定义主题的数量
         */
        const val THEME_SIZE = 10

        /**
         * 默认样式
         */
        const val THEME_STYLE_ONE = 0

        const val THEME_STYLE_TOW = 1

        /**
         * 暗色风格
         */
        const val THEME_STYLE_THREE = 2

        /**
         * 主题key的列表
         */
        val THEME_KEY_LIST = arrayListOf(
            "theme_default_1",//默认样式1
            "theme_default_2",//默认样式2
            "theme_1",
            "theme_2",
            "theme_3",
            "theme_4",
            "theme_5",
            "theme_6",
            "theme_7",
            "theme_8",
            "theme_9",
            "theme_10"
        )

        /**
         * 默认主题的logo名字列表
         */
        val THEME_LOGO_NAME_LIST: List<String> by lazy {
            // Built on first access; with THEME_SIZE 10 it yields IMG_THEME_1 through
            // IMG_THEME_10.
            ArrayList<String>().apply {
                (1..THEME_SIZE).forEach {
                    add("IMG_THEME_$it")
                }
            }
        }

        /**
         * 自定义主题的默认名称列表
         */
        val THEME_DEFAULT_NAME_LIST: List<String> by lazy {
            // Ten names, one per custom slot; readTheme picks one at key index minus 2.
            ArrayList<String>().apply {
                (1..THEME_SIZE).forEach {
                    add("自定义主题$it")
                }
            }
        }

        /**
         * sp_key_current_index
         */
        const val SP_KEY_CURRENT_INDEX = "current_index"
    }
}
