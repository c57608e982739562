package com.miterix.supersonic.bean

/**
 * Reply of the SDP token request. The field keeps the server's underscore name.
 */
class SdpTokenDto(var access_token: String? = null)
