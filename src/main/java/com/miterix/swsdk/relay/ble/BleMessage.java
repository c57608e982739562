package com.miterix.swsdk.relay.ble;

import android.bluetooth.BluetoothDevice;

/**
 * A frame a peer wrote to this device's GATT server: the peer and the decrypted frame JSON.
 */
public class BleMessage {
    private final BluetoothDevice remoteDevice;
    private final String plainContent;

    public BleMessage(BluetoothDevice remoteDevice, String plainContent) {
        this.remoteDevice = remoteDevice;
        this.plainContent = plainContent;
    }

    public BluetoothDevice getRemoteDevice() {
        return remoteDevice;
    }

    public String getPlainContent() {
        return plainContent;
    }
}
