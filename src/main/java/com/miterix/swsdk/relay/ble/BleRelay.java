/*
 * Bridges the sound relay to a bound Android BLE service. initialize binds the service; once it
 * connects, the relay hands over its listeners and active flag, registers a primary GATT service
 * whose single characteristic holds SoundSdk.params.getPid(), starts advertising when every
 * precondition holds, and begins scanning. The binder field is the shared link between the
 * methods: it stays null until connection, so setActive calls made earlier reach the service only
 * through the copy taken in onServiceConnected, and frames sent earlier are dropped.
 * clearListeners unbinds, stops the service and shuts the binder down.
 */
package com.miterix.swsdk.relay.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

import com.miterix.swsdk.SoundSdk;
import com.miterix.swsdk.relay.SoundRelay;
import com.miterix.swsdk.relay.frame.RelayFrame;
import com.miterix.swsdk.utils.BleUtils;

import java.util.UUID;

public final class BleRelay extends SoundRelay {
    /**
     * Set by initialize and used again by clearListeners to unbind and stop the same service.
     */
    private Context context;
    private Intent serviceIntent;
    /**
     * Null until onServiceConnected runs, and null again after clearListeners; every method that
     * reaches the service checks it first.
     */
    BleService.BleBinder binder = null;
    private ServiceConnection serviceConnection;

    public BleRelay(Context context) {
        super(context);
    }

    @Override
    public final void initialize(Context context) {
        // The connection callback is created once and reused, so repeated initialize calls bind
        // with the same instance that clearListeners later unbinds.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The cast relies on the service running in this process and returning its
                    // BleBinder.
                    binder = (BleService.BleBinder) service;

                    BleService bleService = binder.getService();
                    // The service receives a reference to the relay's listener object, not a copy.
                    bleService.listeners = listeners;
                    // An active state set before the connection reaches the service here.
                    bleService.listening = active;

                    // Register the GATT service and start advertising when everything is ready
                    if (bleService.canAdvertise() && !BleService.advertising && bleService.advertiseEnabled
                            && bleService.leAdvertiser != null && bleService.relayGattService != null
                            && bleService.gattServer != null) {
                        RelayGattService relayGattService = bleService.relayGattService;
                        BluetoothGattServer server = bleService.gattServer;
                        boolean added = false;
                        if (server != null) {
                            // The GATT service object is built only once per RelayGattService;
                            // later connections reuse it.
                            if (relayGattService.gattService == null) {
                                relayGattService.gattService = new BluetoothGattService(
                                        UUID.fromString("00001132-0000-1000-8000-00805f9b34fb"),
                                        BluetoothGattService.SERVICE_TYPE_PRIMARY);
                                // The single characteristic supports read, write with and without
                                // response, and notify, and starts with the product id value.
                                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                                        UUID.fromString("00001133-0000-1000-8000-00805f9b34fb"),
                                        BluetoothGattCharacteristic.PROPERTY_READ
                                                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                                                | BluetoothGattCharacteristic.PROPERTY_WRITE
                                                | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                                        BluetoothGattCharacteristic.PERMISSION_READ
                                                | BluetoothGattCharacteristic.PERMISSION_WRITE);
                                BluetoothGattDescriptor indicationDescriptor = new BluetoothGattDescriptor(
                                        UUID.fromString("00001134-0000-1000-8000-00805f9b34fb"),
                                        BluetoothGattDescriptor.PERMISSION_READ
                                                | BluetoothGattDescriptor.PERMISSION_WRITE);
                                BluetoothGattDescriptor notificationDescriptor = new BluetoothGattDescriptor(
                                        UUID.fromString("00001135-0000-1000-8000-00805f9b34fb"),
                                        BluetoothGattDescriptor.PERMISSION_READ
                                                | BluetoothGattDescriptor.PERMISSION_WRITE);
                                BluetoothGattDescriptor textDescriptor = new BluetoothGattDescriptor(
                                        UUID.fromString("00001136-0000-1000-8000-00805f9b34fb"),
                                        BluetoothGattDescriptor.PERMISSION_READ
                                                | BluetoothGattDescriptor.PERMISSION_WRITE);
                                // Presetting these values makes reads of the two descriptors
                                // return the enable values.
                                indicationDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                notificationDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                textDescriptor.setValue("des3xxx".getBytes());
                                characteristic.setValue(SoundSdk.params.getPid());
                                characteristic.addDescriptor(indicationDescriptor);
                                characteristic.addDescriptor(notificationDescriptor);
                                characteristic.addDescriptor(textDescriptor);
                                relayGattService.gattService.addCharacteristic(characteristic);
                            }
                            relayGattService.gattServer = server;
                            // Checking the server first keeps a repeated connection callback from
                            // adding a second copy of the service to the same server.
                            if (relayGattService.gattServer.getService(
                                    UUID.fromString("00001132-0000-1000-8000-00805f9b34fb")) == null) {
                                relayGattService.gattServer.addService(relayGattService.gattService);
                            }
                            added = true;
                        }
                        // Advertising starts only after the GATT service has been handed to the
                        // server.
                        if (added) {
                            bleService.leAdvertiser.startAdvertising(BleService.buildAdvertiseSettings(),
                                    BleService.buildAdvertiseData(), bleService.advertiseCallback);
                        }
                    }

                    // Scanning starts on every connection, even when the advertising block was
                    // skipped.
                    binder.startScan();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
        }

        this.context = context;
        serviceIntent = new Intent(this.context, BleService.class);
        this.context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public final void setActive(boolean active) {
        // Before connection, onServiceConnected later copies the relay's active state; after
        // connection, the service is updated directly here.
        super.setActive(active);

        if (binder != null) {
            binder.getService().listening = active;
        }
    }

    @Override
    public final void handleRelayData(RelayFrame relayFrame) {
        // For example, a frame whose mode parses to 3 passes the check below and is forwarded.
        long mode = BleUtils.parseLong(relayFrame.mode);

        // Only frames whose mode is 1 or 3 are forwarded. Other modes, and any frame
        // arriving before the service connects, are dropped.
        if (mode == 1 || mode == 3) {
            if (binder != null) {
                BleService service = binder.getService();
                // The frame is kept as the service's current packet and is also carried in the
                // message for the handler.
                service.currentPacket = relayFrame;
                // The scan-and-connect work is queued on the service's handler rather than run
                // inside this call.
                Message msg = service.handler.obtainMessage(BleService.MSG_SCAN_CONNECT);
                msg.obj = relayFrame;
                service.handler.sendMessage(msg);
            }
        }

    }

    @Override
    public final void clearListeners() {
        super.clearListeners();
        // serviceConnection is non-null only after initialize has run, and initialize also sets
        // context and serviceIntent, so unbinding uses the same objects that were used to bind.
        if (null != serviceConnection) {
            context.unbindService(serviceConnection);
            context.stopService(serviceIntent);
        }
        if (binder != null) {
            // Clearing the binder means later frames and setActive calls no longer reach the
            // service.
            binder.shutdown();
            binder = null;
        }
    }
}
