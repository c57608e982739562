package com.miterix.supersonic.bean

import com.miterix.supersonic.paras.GlobalInfo
import com.miterix.supersonic.utils.GlobalParameter

/**
 *SDP搜索历史
 */
data class SdpSearchHistoryBody (var keyword: CharSequence? = "",
                                 var uid: String? = GlobalInfo.uid,
                                 var location: String? = GlobalParameter.location)
