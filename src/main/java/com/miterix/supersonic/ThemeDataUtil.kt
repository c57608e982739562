/*
 * Stores and restores the selected theme index and per-slot theme info through SPUtils, with Gson
 * turning ThemeInfo to and from JSON. getCurrentThemeInfo reads the saved index, then readTheme
 * builds the theme for it. Indexes 0 and 1 are fixed built-ins; 2 to 11 are custom slots.
 */
package com.miterix.supersonic

import com.google.gson.Gson
import com.miterix.supersonic.utils.SPUtils

object ThemeDataUtil {
    val gson = Gson()
    /**
     * 获取当前选中的主题
     */
    fun getCurrentThemeInfo(): ThemeInfo {
        return readTheme(getCurrentIndex())
    }

    /**
     * 获取当前选中的主题索引
     */
    fun getCurrentIndex(): Int {
        // Defaults to 0, the light built-in theme, when nothing has been saved.
        return SPUtils.getSPInt(ThemeConst.SP_KEY_CURRENT_INDEX, 0)
    }

    /**
     * 保存当前选择的索引
     */
    fun saveCurrentIndex(index: Int) {
        SPUtils.putSPInt(ThemeConst.SP_KEY_CURRENT_INDEX, index)
    }

    /**
     * 保存主题
     * @param index 主题的索引
     */
    fun saveTheme(index: Int, info: ThemeInfo) {
        // Index must fall within THEME_KEY_LIST, 0 to 11, or the lookup throws.
        SPUtils.putSPString(ThemeConst.THEME_KEY_LIST[index], gson.toJson(info))
    }

    /**
     * 读取主题
     * @param index 主题的索引
     */
    fun readTheme(index: Int): ThemeInfo {
        return when (index) {
            ThemeConst.THEME_STYLE_ONE -> {
                ThemeInfo(
                    style = ThemeConst.THEME_STYLE_ONE,
                    logoResId = R.mipmap.main_logo2,
                    name = "系统默认（亮色）",
                    title = "声动扫码",
                )
            }
            // Index 1 yields the dark built-in, which carries style THEME_STYLE_THREE.
            ThemeConst.THEME_STYLE_TOW -> {
                ThemeInfo(
                    style = ThemeConst.THEME_STYLE_THREE,
                    logoResId = R.mipmap.main_logo,
                    name = "系统默认（暗色）",
                    title = "声动扫码",
                )
            }
            else -> {
                val resultJson = SPUtils.getSPString(ThemeConst.THEME_KEY_LIST[index],"")
                // An unsaved custom slot gets a light default named for its slot; for example,
                // index 2 takes THEME_DEFAULT_NAME_LIST[0].
                if (resultJson.isNullOrEmpty()) {
                    ThemeInfo(
                        style = ThemeConst.THEME_STYLE_ONE,
                        logoResId = R.mipmap.main_logo2,
                        name = ThemeConst.THEME_DEFAULT_NAME_LIST[index - 2],
                        title = "声动扫码",
                    )
                } else {
                    gson.fromJson(resultJson, ThemeInfo::class.java)
                }
            }
        }
    }
}
