package com.miterix.swsdk.relay.ble;

import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;

/**
 * The relay's GATT service (built once, on the first connection) and the server it was added to.
 */
public final class RelayGattService {
    BluetoothGattService gattService;
    BluetoothGattServer gattServer;
}
