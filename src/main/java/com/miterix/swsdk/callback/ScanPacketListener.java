package com.miterix.swsdk.callback;

import com.miterix.swsdk.relay.ble.BleMessage;

/**
 * A whole frame written by a peer to the GATT server was reassembled and decrypted.
 */
public interface ScanPacketListener {
    void onReceivePackage(BleMessage packet);
}
