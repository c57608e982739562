package com.miterix.supersonic.icomet

/**
 * Reply of the iComet push request, e.g. {"type":"ok"}.
 */
class PushResponse(var type: String? = null)
