/*
 * Holds one received sound-wave message as nullable fields defaulting to null or false, so any
 * subset can be filled; errcode and errmsg carry failure details.
 */
package com.miterix.supersonic

import com.miterix.supersonic.bean.SonicFileBean

/**
 * As a data class, equals, hashCode and copy cover every field listed here.
 */
data class SoundDataSmg(
    /**
     * 声波ID
     */
    var sid: String? = null,
    /**
     * 用户ID
     */
    var rid: String? = null,
    /**
     * 封装必需参数字段，具体设备信息，命令信息参见 设备本身协议
     */
    var com: String? = null,
    /**
     * 自定义的信息类型
     */
    var type: String? = null,
    /**
     * 当只传了个URL的时候，返回URL内容
     */
    var content: String? = null,

    var file: String? = null,

    var tit: String? = null,
    /**
     * 分类信息，用于在UI上分类处理
     */
    var cat: String? = null,
    /**
     * 错误码及错误信息
     */
    var errcode: String? = null,
    var errmsg: String? = null,

    var isNearField: Boolean = false,

    var isWifiSignal: Boolean = false,
    /**
     * 扩展数据
     */
    var ext: SonicFileBean? = null
)
