package com.miterix.supersonic.icomet

/**
 * Action and extra of the ordered broadcast that ICometService sends for each iComet message.
 */
object ICometContant {
    const val ACTION_MESSAGE_ARRIVED = "com.miterix.supersonic.icomet.ACTION_MESSAGE_ARRIVED"
    const val MESSAGE_CONTENT = "message_content"
}
