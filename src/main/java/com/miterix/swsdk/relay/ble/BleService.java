/*
 * Runs a Bluetooth LE relay that finds nearby peers and hands them relay frames. Scan results are
 * kept only for devices whose name, or whose service data under a fixed UUID, is a prefix of this
 * device's pid; they collect in foundDevices and foundAddresses. MSG_SCAN_CONNECT starts a walk
 * over that list by deviceIndex: it connects to each peer, and on service discovery writes
 * currentPacket to it encrypted and in chunks. MSG_CONNECT_TIMEOUT then moves to the next peer,
 * whether the write ended, failed or the 10 s connectTimer ran out. Frames arriving through the
 * GATT server helper go through packetListener to weakly held PacketCallback listeners while
 * listening is set. BleBinder gives clients scan control and shutdown, and the scan cycle and
 * connect walk run as messages on the same handler.
 */
package com.miterix.swsdk.relay.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.miterix.swsdk.SoundSdk;
import com.miterix.swsdk.callback.ScanPacketListener;
import com.miterix.swsdk.callback.PacketCallback;
import com.miterix.swsdk.relay.frame.RelayFrame;
import com.miterix.swsdk.utils.BleUtils;
import com.miterix.swsdk.utils.ByteUtils;
import com.miterix.swsdk.utils.CipherUtils;
import com.miterix.swsdk.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Bound service that holds both the GATT client side (scan, connect, write) and the GATT server
 * side (receive) of the relay.
 */
public class BleService extends Service {

    private BluetoothManager bluetoothManager;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Set from the adapter in onCreate; canAdvertise also needs Bluetooth to be on.
     */
    boolean advertiseSupported = false;

    private BleBinder binder;
    //scanning
    private BluetoothLeScanner leScanner;
    /**
     * Deduplicates scan results by address and is kept in step with foundDevices, so the two are
     * always added to, removed from and cleared together.
     */
    HashSet<String> foundAddresses = new HashSet<>();
    ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    /**
     * Position in foundDevices of the peer now being tried; -1 means no connect walk is running.
     */
    private int deviceIndex = -1;

    //advertising
    BluetoothLeAdvertiser leAdvertiser;
    BluetoothGattServer gattServer;
    RelayGattService relayGattService;
    /**
     * Advertising is wanted while the relay mode uses BLE (1 or 3).
     */
    boolean advertiseEnabled;

    /**
     * Receives the frames peers write to this device's GATT server and passes them to
     * packetListener.
     */
    GattServiceHelper gattServerCallback;

    /**
     * Client connection to the peer now being tried; each connectGatt call in the walk replaces
     * it.
     */
    BluetoothGatt gatt;
    /**
     * May be null, in which case packetListener drops every frame; a cleared reference is skipped
     * but stays in the list.
     */
    ArrayList<WeakReference<PacketCallback>> listeners;
    boolean listening = false;
    /**
     * Frame to send to peers; while it is null shouldConnect refuses every device, so the walk
     * connects to no one.
     */
    RelayFrame currentPacket;

    private ScanCallback scanCallback;
    AdvertiseCallback advertiseCallback;
    private BluetoothGattCallback gattCallback;

    /**
     * Static, so the flags are shared by every instance; startScan returns at once while scanning
     * is true.
     */
    public static boolean scanning = false;
    public static boolean advertising = false;
    /**
     * Milliseconds: a scan lasts 10 s and the cycle restarts every 60 s.
     */
    private static final int SCAN_LENGTH = 10000;
    private static final int SCAN_CYCLE = 60000;

    private static final int MSG_START_SCAN = 1;
    private static final int MSG_STOP_SCAN = 2;
    static final int MSG_SCAN_CONNECT = 3;
    private static final int MSG_WRITE_FRAME = 4;
    /**
     * Also used to move to the next peer after a finished write or a failed discovery, not only
     * after a real timeout.
     */
    private static final int MSG_CONNECT_TIMEOUT = 5;

    @Override
    public void onCreate() {
        super.onCreate();
        foundDevices.clear();
        foundAddresses.clear();

        // Without BLE support the adapter stays null, so isBluetoothEnabled is false and startScan
        // never starts a scan.
        if (BleUtils.isBleSupported()) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
                // Null while Bluetooth is off; startScan fetches it again later.
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
                leAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
                advertiseSupported = bluetoothAdapter.isMultipleAdvertisementSupported();
                gattServerCallback = new GattServiceHelper();
                gattServerCallback.setOnReceivePackageListener(packetListener);
                gattServer = bluetoothManager.openGattServer(this, gattServerCallback);
                // The helper can get the server only after openGattServer returns, because opening
                // the server needs the helper first.
                gattServerCallback.server = gattServer;
                relayGattService = new RelayGattService();
            }

            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    handleScanResult(result);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    for (ScanResult sr : results)
                        handleScanResult(sr);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    // An already-started error means a scan is still running, so the flag stays
                    // true and startScan keeps skipping.
                    if (SCAN_FAILED_ALREADY_STARTED != errorCode)//already start is ignored
                        scanning = false;
                }
            };
            advertiseCallback = new AdvertiseCallback() {
                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    super.onStartSuccess(settingsInEffect);
                    advertising = true;
                }

                @Override
                public void onStartFailure(int errorCode) {
                    advertising = false;
                    super.onStartFailure(errorCode);
                }
            };
            gattCallback = new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    super.onConnectionStateChange(gatt, status, newState);
                    // High priority shortens the connection interval for the many small writes;
                    // service discovery then leads to onServicesDiscovered.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Closing here releases the client that disconnectGatt only disconnected.
                        gatt.close();
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    super.onServicesDiscovered(gatt, status);
                    Message msg;
                    // The callback runs off the handler's thread; posting moves the next step onto
                    // it. Success writes the frame, and failure moves on to the next peer.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        msg = handler.obtainMessage(MSG_WRITE_FRAME);
                        msg.obj = gatt;
                    } else {
                        msg = handler.obtainMessage(MSG_CONNECT_TIMEOUT);
                        msg.obj = gatt;
                    }
                    handler.sendMessage(msg);

                }
            };

        }

        int mode = NetworkUtils.getRelayMode();
        // Read once here, so a later change of relay mode does not reach this instance.
        advertiseEnabled = mode == 1 || mode == 3;
        binder = new BleBinder();
        // Registered whether or not BLE is supported; onDestroy unregisters it.
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops scanning, advertising and any connection, and clears found peers before the server
        // is closed.
        binder.shutdown();
        // The GATT server opened in onCreate stays registered with the Bluetooth stack until closed.
        if (gattServer != null) {
            gattServer.close();
        }

        unregisterReceiver(stateReceiver);
    }

    final class BleBinder extends Binder {

        public final BleService getService() {
            return BleService.this;
        }

        /**
         * Scans for 10 s (MSG_STOP_SCAN) and restarts after 60 s (restartScanTask), so scanning runs
         * 10 s on and 50 s off. The pending stop and restart are removed first so a restart never
         * leaves two of either queued.
         */
        public final void startScan() {
            // scanning is set only after the scanner accepts the call, and onScanFailed clears it
            // again, so a failed start can be retried.
            if (BleService.scanning) return;
            handler.removeMessages(MSG_STOP_SCAN);
            handler.removeCallbacks(restartScanTask);
            // The adapter gives no scanner while Bluetooth is off, so one fetched then is null.
            if (leScanner == null && isBluetoothEnabled()) {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
            if (leScanner != null && isBluetoothEnabled()) {
                leScanner.startScan(scanCallback);

                scanning = true;

                handler.sendEmptyMessageDelayed(MSG_STOP_SCAN, SCAN_LENGTH);
                handler.postDelayed(restartScanTask, SCAN_CYCLE);
            }
        }

        /**
         * restartScanTask is left queued here, which is what makes the 50 s pause between scans;
         * shutdown removes it.
         */
        public final void stopScan() {
            handler.removeMessages(MSG_STOP_SCAN);
            if (leScanner != null && isBluetoothEnabled()) {
                leScanner.stopScan(scanCallback);
            }

            scanning = false;
        }

        private void stopAdvertising() {
            if (leAdvertiser != null) {
                leAdvertiser.stopAdvertising(advertiseCallback);
            }
            advertising = false;
        }

        /**
         * Tears down in this order: the receive side, the connect timer, scan and advertising,
         * then the shared state and connection, and last the pending scan messages. stopSelf
         * follows.
         */
        public final void shutdown() {
            if (gattServerCallback != null) {
                gattServerCallback.release();
            }
            connectTimer.cancel();
            stopScan();
            stopAdvertising();
            currentPacket = null;
            listening = false;
            foundDevices.clear();
            foundAddresses.clear();
            // Runs after deviceIndex-related lists are cleared, so a late MSG_CONNECT_TIMEOUT
            // finds no devices and stops.
            disconnectGatt();
            handler.removeMessages(MSG_START_SCAN);
            handler.removeCallbacks(restartScanTask);

            stopSelf();

        }
    }

    /**
     * Interval equals length, so the one tick comes at 10 s together with onFinish; start()
     * restarts the full 10 s.
     */
    private CountDownTimer connectTimer = new CountDownTimer(10000, 10000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            onConnectTimeout();
        }
    };

    /**
     * Drops the peer that timed out from both collections, so a later scan can find and add it
     * again. deviceIndex is lowered so that the step after it lands on the peer that moved into
     * the freed slot. Example: [A, B, C] with B (index 1) timing out becomes [A, C] at index 0,
     * and the step moves to 1, which is C.
     */
    private void onConnectTimeout() {
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        if (0 < foundDevices.size()) {
            if (deviceIndex < foundDevices.size()) {
                BluetoothDevice device = foundDevices.get(deviceIndex);
                String address = device.getAddress();
                foundAddresses.remove(address);
                foundDevices.remove(deviceIndex);
                deviceIndex--;
            }
        }
        // The handler's MSG_CONNECT_TIMEOUT case cancels the timer, disconnects and tries the next
        // peer.
        handler.sendEmptyMessage(MSG_CONNECT_TIMEOUT);
    }

    private Runnable restartScanTask = new Runnable() {
        @Override
        public void run() {
            // Clears any stop still queued from the last cycle before startScan queues a new one.
            handler.removeMessages(MSG_STOP_SCAN);
            handler.sendEmptyMessage(MSG_START_SCAN);
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The count is read before the switch, so the cases see the list size as it was when
            // the message was handled.
            int deviceCount = foundDevices.size();
            switch (msg.what) {
                case MSG_STOP_SCAN:
                    if (binder != null)
                        binder.stopScan();
                    break;
                case MSG_START_SCAN:
                    if (binder != null)
                        binder.startScan();

                    break;
                case MSG_SCAN_CONNECT:
                    // An empty list ends the walk at once.
                    if (0 >= deviceCount) {
                        deviceIndex = -1;
                        break;
                    }
                    // Drops any connection left from an earlier walk before starting over from the
                    // first peer.
                    disconnectGatt();
                    deviceIndex = 0;
                    BluetoothDevice device = foundDevices.get(deviceIndex);
                    // If shouldConnect refuses, no timer runs. A null currentPacket ends the walk
                    // here, and a peer at the frame's own address is skipped by a posted
                    // MSG_CONNECT_TIMEOUT.
                    if (shouldConnect(device)) {
                        connectTimer.start();
                        gatt = device.connectGatt(BleService.this, false, gattCallback);
                    }
                    break;
                case MSG_CONNECT_TIMEOUT:
                    if (0 >= deviceCount)
                        break;
                    connectTimer.cancel();
                    disconnectGatt();
                    deviceIndex++;
                    // Past the last peer the walk ends. Example: with 3 devices, index 2 steps to
                    // 3 and is reset to -1.
                    if (0 > deviceIndex || deviceIndex >= deviceCount) {
                        deviceIndex = -1;
                        break;
                    }
                    device = foundDevices.get(deviceIndex);
                    if (shouldConnect(device)) {
                        connectTimer.start();
                        gatt = device.connectGatt(BleService.this, false, gattCallback);
                    }
                    break;
                case MSG_WRITE_FRAME:
                    BluetoothGatt connectedGatt = (BluetoothGatt) msg.obj;
                    // writeFrame sleeps between chunks, so it runs on its own thread to keep the
                    // handler free for scan and timer messages; it reads currentPacket when the
                    // thread runs.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            writeFrame(connectedGatt, currentPacket);
                        }
                    }).start();

                    break;
            }
        }
    };


    private ScanPacketListener packetListener = new ScanPacketListener() {
        @Override
        public void onReceivePackage(BleMessage packet) {
            // The packet is converted and validated before the listening check, so that work is
            // done even for frames that are then dropped.
            RelayFrame frame = RelayFrame.fromBle(packet);
            boolean valid = RelayFrame.isValid(frame, true);
            if (!listening || null == listeners || !valid) return;
            Iterator<WeakReference<PacketCallback>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<PacketCallback> ref = iterator.next();
                PacketCallback callback = ref.get();
                if (null != callback) {
                    callback.onRelayReceived(frame);
                }
            }
        }
    };

    /**
     * Returns false without acting when there is no frame. A peer whose address equals the frame's
     * address is skipped by posting the step to the next peer.
     */
    private boolean shouldConnect(BluetoothDevice device) {
        if (null == currentPacket)
            return false;
        if (device.getAddress().equalsIgnoreCase(currentPacket.address)) {
            handler.sendEmptyMessage(MSG_CONNECT_TIMEOUT);
            return false;
        }
        return true;
    }


    private void disconnectGatt() {
        // Only disconnects; the reference is kept, and closing happens in onConnectionStateChange.
        if (null != gatt)
            gatt.disconnect();

    }

    /**
     * Sends, in order: a 20-byte header, the encrypted JSON in 20-byte chunks 20 ms apart, then an
     * end marker. The header holds 1, 1, the checksum length n, n checksum bytes and 4 length
     * bytes, so it fits only while n is at most 13. Example: 45 encrypted bytes go out as [0,20),
     * [20,40) and [40,45). The first failed chunk write stops the loop.
     */
    private void writeFrame(BluetoothGatt gatt, RelayFrame frame) {
        // Obtained up front and sent on the paths that reach the end, so the walk moves to the
        // next peer after a write or when the service or characteristic is missing.
        Message msg = handler.obtainMessage(MSG_CONNECT_TIMEOUT);
        if (null != gatt && null != frame) {
            BluetoothGattService service = gatt.getService(UUID.fromString("00001132-0000-1000-8000-00805f9b34fb"));
            if (null != service) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("00001133-0000-1000-8000-00805f9b34fb"));
                if (null != characteristic) {
                    // payload is written in chunks of this many bytes
                    int chunkSize = 20;
                    // Set before serializing, so the JSON carries the time of this send.
                    frame.lastTimestamp = System.currentTimeMillis() + "";
                    String content = frame.toJson();
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    // header: type, version, checksum length, checksum, payload length
                    byte[] value = new byte[20];
                    value[0] = 1;
                    value[1] = 1;

                    byte[] encrypted = CipherUtils.encrypt(content.getBytes(), SoundSdk.params.getBleRelayKey());
                    if (null == encrypted) {
                        return;
                    }

                    // The checksum is computed on the encrypted bytes, not on the JSON.
                    byte[] checksum = ByteUtils.toBytes(BleUtils.checksum(encrypted));
                    value[2] = (byte) checksum.length;
                    System.arraycopy(checksum, 0, value, 3, checksum.length);
                    byte[] length = ByteUtils.intToBytes(encrypted.length, 4);
                    System.arraycopy(length, 0, value, 3 + checksum.length, 4);
                    characteristic.setValue(value);
                    // The peer sends no acknowledgement for this write type, so the sleeps are
                    // what space out the writes.
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    boolean result = gatt.writeCharacteristic(characteristic);
                    int len = encrypted.length;
                    try {
                        Thread.sleep(20);
                        for (int i = 0; i < len; i += chunkSize) {
                            int end = i + chunkSize;
                            // The last chunk is shorter when the length is not a multiple of 20.
                            if (end >= len)
                                end = len;
                            byte[] copy = Arrays.copyOfRange(encrypted, i, end);
                            characteristic.setValue(copy);

                            boolean written = gatt.writeCharacteristic(characteristic);
                            // One retry after 200 ms; a second failure ends the loop.
                            if (!written) {
                                Thread.sleep(200);
                                written = gatt.writeCharacteristic(characteristic);
                            }
                            // result starts from the header write, so if the header failed the
                            // loop stops after the first chunk.
                            result &= written;
                            Thread.sleep(20);
                            if (!result) break;
                        }
                        // Cancelled before the marker so the timer does not also advance the walk;
                        // the message sent at the end does that.
                        connectTimer.cancel();
                        String state;
                        if (result) {
                            // The marker tells the peer whether every chunk write was accepted.
                            state = "okEod";
                        } else {
                            state = "Eod";
                        }
                        characteristic.setValue(state.getBytes());
                        result = gatt.writeCharacteristic(characteristic);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            }
            handler.sendMessage(msg);
            return;
        }
        handler.sendMessage(msg);
    }

    /**
     * Keeps a device if its name is a prefix of this device's pid, or if its service data under
     * the fixed UUID is. Example: own pid "ABCDE123" and a peer advertising "ABCDE" (see
     * buildAdvertiseData) match.
     */
    private void handleScanResult(ScanResult result) {
        if (null == result || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        ScanRecord scanRecord = result.getScanRecord();
        BluetoothDevice device = result.getDevice();
        String address = device.getAddress();
        boolean matched = false;
        if (null != scanRecord) {
            // Known addresses are skipped, so each device is listed once until onConnectTimeout or
            // shutdown removes it.
            if (!foundAddresses.contains(address)) {
                Map<ParcelUuid, byte[]> serviceDataMap = scanRecord.getServiceData();
                String name = device.getName();
                String ownPid = SoundSdk.params.getPid();
                if (null != name && ownPid.startsWith(name))
                    matched = true;

                // Service data is checked only when the name did not match.
                if (!matched && null != serviceDataMap && serviceDataMap.size() > 0) {
                    for (ParcelUuid key : serviceDataMap.keySet()) {
                        if (key.getUuid().toString().equalsIgnoreCase("00001131-0000-1000-8000-00805f9b34fb")) {
                            byte[] bytes = serviceDataMap.get(key);
                            if (null != bytes && bytes.length > 0) {
                                String receivedPid = new String(bytes);
                                if (ownPid.startsWith(receivedPid)) matched = true;
                            }

                        }
                    }
                }

                // Added to both collections together, which keeps the indices in foundDevices
                // meaningful for the walk.
                if (matched) {
                    foundDevices.add(device);
                    foundAddresses.add(address);
                }
            }
        }
    }

    /**
     * Both the hardware's multiple-advertisement support and the adapter being on are required.
     */
    boolean canAdvertise() {
        return advertiseSupported && isBluetoothEnabled();
    }

    private boolean isBluetoothEnabled() {
        return null != bluetoothAdapter && bluetoothAdapter.isEnabled();
    }

    /**
     * Connectable so peers can reach the GATT server; a timeout of 0 keeps advertising until it is
     * stopped.
     */
    static AdvertiseSettings buildAdvertiseSettings() {
        if (!BleUtils.isBleSupported()) {
            return null;
        }
        return new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                .setConnectable(true)
                .setTimeout(0)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .build();
    }

    /**
     * Example: pid "ABCDEFG" gives "ABCDE" and pid "AB" gives "AB". The device name is included as
     * well, so handleScanResult on a peer can match by either.
     */
    static AdvertiseData buildAdvertiseData() {
        if (!BleUtils.isBleSupported()) {
            return null;
        }
        String pid = SoundSdk.params.getPid();
        // advertise at most the first five characters of the pid
        byte[] bytes = pid.substring(0, Math.min(5, pid.length())).getBytes();
        return new AdvertiseData.Builder()
                .setIncludeDeviceName(true)
                .addServiceData(ParcelUuid.fromString("00001131-0000-1000-8000-00805f9b34fb"), bytes)
                .build();
    }

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {

                    case BluetoothAdapter.STATE_ON:
                        int network = NetworkUtils.getNetworkType();
                        // Scanning resumes only when the network type is 1 or 3.
                        if (network == 1 || network == 3) {
                            if (null != binder) {
                                binder.startScan();
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        handler.removeCallbacks(restartScanTask);
                        // Clears every pending message as well, including scan stops and restarts
                        // and any connect step in progress, so nothing runs against the adapter as
                        // it goes off.
                        handler.removeCallbacksAndMessages(null);
                        binder.stopScan();
                        break;
                }
            }
        }
    };


}
