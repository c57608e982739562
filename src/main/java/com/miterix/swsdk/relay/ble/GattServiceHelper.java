package com.miterix.swsdk.relay.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;

import com.miterix.swsdk.SoundSdk;
import com.miterix.swsdk.callback.ScanPacketListener;
import com.miterix.swsdk.utils.BleUtils;
import com.miterix.swsdk.utils.ByteUtils;
import com.miterix.swsdk.utils.CipherUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * GATT server side of the BLE relay. It reassembles what BleService.writeFrame writes to the relay
 * characteristic: a 20-byte header ([0] type 1, [1] version 1, [2] checksum length L, L checksum
 * bytes, 4-byte big-endian length of the ciphertext), the ciphertext in slices, then "okEod"
 * (complete) or "Eod" (failed, discarded). One buffer is kept per peer address.
 */
public class GattServiceHelper extends BluetoothGattServerCallback {
    private static final UUID RELAY_CHARACTERISTIC = UUID.fromString("00001133-0000-1000-8000-00805f9b34fb");
    private static final byte[] END_OK = "okEod".getBytes(StandardCharsets.UTF_8);
    private static final byte[] END_FAILED = "Eod".getBytes(StandardCharsets.UTF_8);
    private static final int MAX_LENGTH = 64 * 1024;

    /**
     * The server this callback was opened with, set by BleService; it answers requests.
     */
    BluetoothGattServer server;
    private ScanPacketListener listener;
    private final Map<String, Incoming> buffers = new HashMap<>();

    private static final class Incoming {
        final byte[] checksum;
        final byte[] data;
        int received;

        Incoming(byte[] checksum, int length) {
            this.checksum = checksum;
            this.data = new byte[length];
        }
    }

    public GattServiceHelper() {
    }

    public void setOnReceivePackageListener(ScanPacketListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
        synchronized (buffers) {
            buffers.clear();
        }
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        if (responseNeeded && server != null) {
            server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }
        if (device == null || value == null || characteristic == null
                || !RELAY_CHARACTERISTIC.equals(characteristic.getUuid())) {
            return;
        }
        String plain = receive(device.getAddress(), value);
        ScanPacketListener l = listener;
        if (plain != null && l != null) {
            l.onReceivePackage(new BleMessage(device, plain));
        }
    }

    /**
     * The value is the pid BleRelay put on the characteristic.
     */
    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        if (server == null) {
            return;
        }
        byte[] value = characteristic == null || characteristic.getValue() == null ? new byte[0] : characteristic.getValue();
        byte[] part = offset < value.length ? Arrays.copyOfRange(value, offset, value.length) : new byte[0];
        server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, part);
    }

    /**
     * Takes one write from the peer at address; gives the frame JSON once a checked, decrypted
     * frame is complete. The ciphertext is a multiple of 16 bytes and is sliced by 20, so no slice
     * is 3 or 5 bytes long and the trailers cannot be taken for a slice.
     */
    String receive(String address, byte[] value) {
        Incoming in;
        synchronized (buffers) {
            in = buffers.get(address);
            boolean ok = Arrays.equals(value, END_OK);
            if (ok || Arrays.equals(value, END_FAILED)) {
                buffers.remove(address);
                if (!ok || in == null || in.received < in.data.length) {
                    return null;
                }
            } else if (in != null && in.received < in.data.length) {
                int n = Math.min(value.length, in.data.length - in.received);
                System.arraycopy(value, 0, in.data, in.received, n);
                in.received += n;
                return null;
            } else {
                buffers.remove(address);
                startFrame(address, value);
                return null;
            }
        }
        byte[] checksum = ByteUtils.toBytes(BleUtils.checksum(in.data));
        if (!Arrays.equals(checksum, in.checksum)) {
            return null;
        }
        byte[] plain = CipherUtils.decrypt(in.data, SoundSdk.params.getBleRelayKey());
        if (plain == null) {
            return null;
        }
        return new String(plain, StandardCharsets.UTF_8);
    }

    private void startFrame(String address, byte[] header) {
        if (header.length < 3 || header[0] != 1 || header[1] != 1) {
            return;
        }
        int checksumLength = header[2] & 0xff;
        if (3 + checksumLength + 4 > header.length) {
            return;
        }
        int length = ByteUtils.toInt(header, 3 + checksumLength, 4);
        if (length <= 0 || length > MAX_LENGTH) {
            return;
        }
        buffers.put(address, new Incoming(Arrays.copyOfRange(header, 3, 3 + checksumLength), length));
    }
}
