package com.miterix.supersonic.bean

import com.miterix.supersonic.paras.GlobalInfo
import com.miterix.supersonic.utils.GlobalParameter

/**
 *SDP点击历史
 */
class SdpClickHistoryBody ( var soundbusts: String? = "",
                            var uid: String? = GlobalInfo.uid,
                            var location: String? = GlobalParameter.location)
