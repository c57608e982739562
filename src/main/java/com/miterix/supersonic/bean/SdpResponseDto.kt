package com.miterix.supersonic.bean

/**
 * Reply of the SDP history server to a report. Code 40103 means the bearer token is missing or
 * expired, and the caller fetches a new one.
 */
class SdpResponseDto<T>(var code: Int = 0,
                        var message: String? = null,
                        var data: T? = null) {

    fun isTokenExpire(): Boolean = code == 40103
}
