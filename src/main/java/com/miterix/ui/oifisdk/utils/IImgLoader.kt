package com.miterix.ui.oifisdk.utils

import android.widget.ImageView

/**
 * 图片加载接口
 */
interface IImgLoader {
    /**
     * 图片加载，默认空实现
     * @param thumbUrl 图片缩略图url
     * @param targetView 目标展示视图
     * @param cornerType 边框角属性
     * @param circlePx 边框角圆弧矩形圆角半径
     */
    fun loadByUrl(thumbUrl: String, targetView: ImageView, cornerType: Int = 0, circlePx: Int = 0) {}
}
