/*
 * Receives the result of a Wi-Fi Direct service discovery request. On success it stamps the
 * relay's lastDiscoveryTime with the current time, which the discovery timer checks against its
 * 5000 ms gap; failures are only logged.
 */
package com.miterix.swsdk.relay.frame;

import android.net.wifi.p2p.WifiP2pManager;

import com.miterix.swsdk.utils.SoundLog;

final class DiscoverListener implements WifiP2pManager.ActionListener {
    final WfdRelay relay;

    DiscoverListener(WfdRelay relay) {
        this.relay = relay;
    }

    @Override
    public final void onSuccess() {
        final long now = System.currentTimeMillis();
        relay.lastDiscoveryTime = now;
    }

    @Override
    public final void onFailure(int code) {
        SoundLog.error("WfdHelper", "onFailure: discoverServices " + code);
    }
}
