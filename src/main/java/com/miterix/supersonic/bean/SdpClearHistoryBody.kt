package com.miterix.supersonic.bean

import com.miterix.supersonic.paras.GlobalInfo
import com.miterix.supersonic.utils.GlobalParameter

/**
 *SDP清空历史
 */
data class SdpClearHistoryBody (var count: Int = 0,
                                var uid: String? = GlobalInfo.uid,
                                var location: String? = GlobalParameter.location)
