/*
 * Handles TXT records found during Wi-Fi Direct service discovery. Each record map is rebuilt into
 * a RelayFrame and delivered to the relay's live listeners if it passes the Wi-Fi check, which
 * skips the hop limit. It is republished through the relay's sendFrame if it also passes the
 * non-Wi-Fi check.
 */
package com.miterix.swsdk.relay.frame;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.text.TextUtils;

import com.miterix.swsdk.callback.PacketCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

final class TxtRecordListener implements WifiP2pManager.DnsSdTxtRecordListener {
    final WfdRelay relay;

    TxtRecordListener(WfdRelay relay) {
        this.relay = relay;
    }

    @Override
    public final void onDnsSdTxtRecordAvailable(String fullDomainName, Map<String, String> map, WifiP2pDevice device) {
        RelayFrame entity = RelayFrame.fromMap(map);
        if (entity != null && !TextUtils.isEmpty(entity.data)) {
            if (RelayFrame.isValid(entity, true) && relay.listeners != null && relay.listeners.size() > 0) {
                for (WeakReference<PacketCallback> weakReference : relay.listeners) {
                    PacketCallback callback = weakReference.get();
                    if (callback != null) {
                        callback.onRelayReceived(entity);
                    }
                }
            }
            // Must run after delivery. This check stores the frame as lastFrame, so running it
            // first would make the delivery check see the frame as a repeat of itself.
            if (RelayFrame.isValid(entity, false)) {
                relay.sendFrame(entity);
            }
        }
    }
}
