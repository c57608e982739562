package com.miterix.swsdk.relay.frame;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * Service answers of a WfdRelay discovery. Nothing is read here: the frame travels in the TXT
 * record, which TxtRecordListener handles.
 */
final class DnsListener implements WifiP2pManager.DnsSdServiceResponseListener {
    final WfdRelay relay;

    DnsListener(WfdRelay relay) {
        this.relay = relay;
    }

    @Override
    public final void onDnsSdServiceAvailable(String instanceName, String registrationType, WifiP2pDevice srcDevice) {
    }
}
