package com.miterix.swsdk.callback;

import com.miterix.swsdk.relay.frame.RelayFrame;

/**
 * A relayed frame arrived from a peer, over Wi-Fi Direct or BLE. Relays hold it weakly, so the
 * registering side keeps a strong reference.
 */
public interface PacketCallback {
    void onRelayReceived(RelayFrame frame);
}
