/*
 * Handles the icomet message-arrived broadcast by reading its Message.Content extra, logging it
 * and reporting it to TCAgent. It then aborts the broadcast so lower-priority receivers do not get
 * it.
 */
package com.miterix.supersonic.icomet

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.kyleduo.icomet.message.Message
import com.miterix.supersonic.utils.Logger
import com.tendcloud.tenddata.TCAgent

class ICometReceiver : BroadcastReceiver() {
    companion object {
        private var TAG = "ICometReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored and is not aborted.
        if (ICometContant.ACTION_MESSAGE_ARRIVED != intent.action) {
            return
        }
        val content = intent.getSerializableExtra(ICometContant.MESSAGE_CONTENT) as Message.Content
        Logger.d("iComet receive message: $content", TAG)
        TCAgent.onEvent(context, "IComet收到消息", content.toString())
        // Only has effect when the broadcast is ordered.
        abortBroadcast()
    }
}
