/*
 * Describes one stored history row as a Room entity and also serves it as a multi-type list item.
 * `DbHelper` sets its key and fields. `judgeIsGuajiang` inspects a URL's query to mark guajiang
 * links, and `getItemType` picks the adapter layout from the SDK's current UI type.
 */
package com.miterix.ui.oifisdk.database

import android.text.TextUtils

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.miterix.ui.oifisdk.OifiUiSDK
import com.miterix.ui.oifisdk.config.OifiuiConstants
import com.miterix.ui.oifisdk.utils.OifiuiCommonUtil

import java.net.URLDecoder

@Entity(tableName = DbHelper.table_history)
open class HistoryBean(
    @PrimaryKey(autoGenerate = true) var hashValue: Int = 0,
    var ts: Long = 1, //时间戳
    var tit: String? = "", //标题
    var subTitle: String? = "", //副标题
    var thumbUrl: String? = "",
    var userId: String? = "",
    var content: String? = "", //文件或链接的存取地址
    var cat: String? = "", //类项
    var type: String? = "", //"url/file"
    var status: Int = 0, //0未读
    var isGuajiangUrl: Boolean = false, //是否为中奖链接
    var hasGuajiang: Boolean = false, //是否已经抽奖过一次
    var rid: String? = "", //消息id
    var address: String? = ""
): MultiItemEntity {

    /**
     * Returns true only for an http(s) URL whose `__soundbusoptions__` query value decodes to JSON
     * with "surprise" equal to "true", ignoring case. A missing or empty value gives false.
     */
    fun judgeIsGuajiang(oriUrl: String?): Boolean {
        if(TextUtils.isEmpty(oriUrl)){
            return false
        }
        if(!oriUrl?.toLowerCase()?.startsWith("http")!!) return false
        val query = OifiuiCommonUtil.getUrlQueryMapFrom(oriUrl)["__soundbusoptions__"]

        //抽奖链接判断
        query?.let {
            if(!TextUtils.isEmpty(it)){
                try {
                    // The value is URL-decoded twice, so "%257B" becomes "%7B" and then "{". Any
                    // decoding or JSON failure gives false.
                    val result = URLDecoder.decode(
                        URLDecoder.decode(it, "UTF-8"), "UTF-8")
                    val mapFromJson = OifiuiCommonUtil.getMapFromJson(result)
                    return "true".equals(mapFromJson.get("surprise"), true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }
            }
        }

        return false
    }

    /**
     * Status 0 means unread; every other value counts as read.
     */
    fun isUnread(): Boolean{
        return status == 0
    }
    ////////////////////////普通样式
    override fun getItemType(): Int {
        // The SDSM UI type uses layout 0, and every other UI type uses 1.
        return if(OifiUiSDK.getUIType() == OifiuiConstants.EXTRA_UI_TYPE_SDSM) TYPE_NORMAL else TYPE_SDX
    }
    override fun toString(): String{
        return "HistoryBean(hashValue=$hashValue, ts=$ts, tit=$tit, subTitle=$subTitle, thumbUrl=$thumbUrl, userId=$userId, content=$content, cat=$cat, type=$type, status=$status, isGuajiangUrl=$isGuajiangUrl, hasGuajiang=$hasGuajiang, rid=$rid, address=$address)"
    }

    // used for multipleItemAdapter
    companion object{
        @JvmStatic
        val TYPE_NORMAL:Int = 0
        @JvmStatic
        var TYPE_SDX:Int = 1
            private set
    }
}
