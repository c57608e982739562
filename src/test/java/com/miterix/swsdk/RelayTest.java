/*
 * Drives the SDK's relay paths under Robolectric. Setup clears SDK singletons left by earlier
 * tests and turns on a shadow Bluetooth adapter with one scanned peer named SDK_PID. It then sets
 * the app's Bluetooth switch, binds BleService so the relay and the test share one instance,
 * launches MainActivity and idles past the relay-parameter delay. Outgoing tests feed codes
 * through SoundSdk.hear and catch them either as a BLE write reassembled by a peer-side
 * GattServiceHelper or as a Wi-Fi Direct service kept by ShadowP2p. Incoming tests write frames
 * into this device's GATT server through fromPeer and check which are shown and passed on. The
 * static state of ShadowP2p and the transfer parameters are reset after each test.
 */
package com.miterix.swsdk;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;
import android.os.Looper;

import com.miterix.supersonic.SuperSonicApplication;
import com.miterix.supersonic.activity.MainActivity;
import com.miterix.supersonic.activity.WebViewActivity;
import com.miterix.supersonic.utils.SPUtils;
import com.miterix.swsdk.bean.SoundData;
import com.miterix.swsdk.relay.ble.BleMessage;
import com.miterix.swsdk.relay.ble.BleService;
import com.miterix.swsdk.relay.ble.GattServiceHelper;
import com.miterix.swsdk.relay.frame.RelayFrame;
import com.miterix.swsdk.utils.BleUtils;
import com.miterix.swsdk.utils.CipherUtils;
import com.miterix.ui.oifisdk.OifiUiSDK;
import com.miterix.ui.oifisdk.callback.ReceiveCallbackManager;
import com.miterix.ui.oifisdk.database.DbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.miterix.supersonic.HistoryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * Heard codes are relayed to nearby devices over BLE (the app's Bluetooth switch, mode 1)
 * and Wi-Fi Direct (mode 3), and frames from peers come back as results.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = RelayTest.ShadowP2p.class)
public class RelayTest {
    /**
     * The peer's discoverable relay service and characteristic; write() also delivers to this
     * device's server through the same characteristic UUID.
     */
    private static final UUID SERVICE = UUID.fromString("00001132-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("00001133-0000-1000-8000-00805f9b34fb");

    private Application app;
    /** A nearby device running the app: the scan finds it by the pid it advertises. */
    private final BluetoothDevice peer = ShadowBluetoothDevice.newInstance("12:34:56:78:9A:BC");
    /**
     * The bound BleService; tests read its private gattServer and currentPacket fields by
     * reflection.
     */
    private BleService service;
    private ActivityController<MainActivity> controller;

    @Before
    public void startWithBluetoothSwitchOn() {
        // This must run before getApplication, so that the lazily created Application can init the
        // SDK again.
        forgetEarlierApp();
        app = RuntimeEnvironment.getApplication();
        // The SDK answers its init on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true);
        shadowOf(peer).setName(SuperSonicApplication.SDK_PID);
        // The LE scanner will report only this peer, at RSSI -50, with a record parsed from no
        // bytes.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(peer, ScanRecord.parseFromBytes(new byte[0]), -50, 0));
        // Location is granted here because the relay parameters are set only after the location
        // grant, hence the 600 ms idle below.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        SPUtils.putSPBoolean("IS_BLUETOOTH", true);
        // The system's binding of BleRelay to BleService.
        service = Robolectric.setupService(BleService.class);
        // Binding BleService's intent now connects to this same instance, so the relay's service
        // is the one the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleService.class),
                new ComponentName(app, BleService.class), service.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // SonicPresenter sets the relay parameters 500 ms after the location grant.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @After
    public void stop() {
        // Mode, hop limit and lifetime go back to 0 so a test that set mode 3 does not carry it
        // into the next.
        OifiUiSDK.getInstance().setTransferParameter(0, 0, 0);
        controller.pause().stop().destroy();
        // published is static and would otherwise leak entries into later tests.
        ShadowP2p.published.clear();
    }

    @Test
    public void heardUrlIsWrittenByBleServiceAndReassembledByThePeersGattServer() throws Exception {
        // A thread-safe list, since waitFor polls it while writes may be delivered on another
        // thread.
        List<BleMessage> received = new CopyOnWriteArrayList<>();
        GattServiceHelper peerServer = new GattServiceHelper();
        peerServer.setOnReceivePackageListener(received::add);
        // The peer's GATT server takes every write of BleService's client.
        shadowOf(peer).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService relay = new BluetoothGattService(SERVICE, 0);
            relay.addCharacteristic(new BluetoothGattCharacteristic(CHARACTERISTIC, 30, 17));
            shadowOf(gatt).addDiscoverableService(relay);
            BluetoothGattCallback client = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    client.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    client.onServicesDiscovered(g, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    peerServer.onCharacteristicWriteRequest(peer, 0, c, false, false, 0, c.getValue());
                }
            });
            // Connecting only after the wrapped callback is installed means every event goes
            // through it.
            gatt.connect();
        });
        // In mode 1 only the BLE relay exists, so SoundSdk.relay sends the heard code there.
        SoundSdk.getInstance().hear("{\"type\":\"url\",\"content\":\"http://relay.example/ble\"}");
        waitFor(() -> !received.isEmpty());
        // Exactly one message: the whole frame arrives as a single reassembled BleMessage.
        assertEquals(1, received.size());
        RelayFrame frame = RelayFrame.fromBle(received.get(0));
        assertEquals("http://relay.example/ble", SoundData.fromJson(frame.data).content);
        assertEquals("1", frame.mode);
    }

    @Test
    public void heardUrlIsPublishedAsWifiDirectTxtRecordInMode3() {
        // Mode 3 builds both relays, and SoundSdk.relay then prefers Wi-Fi Direct, so no BLE write
        // is expected here.
        OifiUiSDK.getInstance().setTransferParameter(3, 5, 20);
        shadowOf(Looper.getMainLooper()).idle();
        SoundSdk.getInstance().hear("{\"type\":\"url\",\"content\":\"http://relay.example/wifi\",\"tit\":\"T\"}");
        // One addLocalService call reached ShadowP2p for the heard code.
        assertEquals(1, ShadowP2p.published.size());
        // fromMap is not public, so it is called by reflection on the decoded TXT map.
        RelayFrame frame = ReflectionHelpers.callStaticMethod(RelayFrame.class, "fromMap",
                from(Map.class, txt(ShadowP2p.published.get(0))));
        SoundData data = SoundData.fromJson(frame.data);
        assertEquals("http://relay.example/wifi", data.content);
        assertEquals("T", data.tit);
        assertEquals("3", frame.mode);

        // A refused publish leaves discovery free to go on.
        OifiUiSDK.getInstance().startReceiveSonic();
        // The next addLocalService fails with ERROR and keeps nothing.
        ShadowP2p.refuseNext = true;
        SoundSdk.getInstance().hear("{\"type\":\"url\",\"content\":\"http://relay.example/refused\"}");
        // Still one: the refused publish added no service.
        assertEquals(1, ShadowP2p.published.size());
        // wfdRelay's busy flag must be clear after the failure, so discovery is not held up.
        assertFalse(ReflectionHelpers.getField(ReflectionHelpers.getField(SoundSdk.getInstance(), "wfdRelay"), "busy"));
    }

    @Test
    public void destroyedServiceClosesItsGattServer() {
        // Read before onDestroy, so the shadow checked belongs to the server that was open.
        BluetoothGattServer server = ReflectionHelpers.getField(service, "gattServer");
        service.onDestroy();
        assertTrue(shadowOf(server).isClosed());
    }

    @Test
    public void peerFrameOfThisPidOpensTheUrlAndGoesOnToOtherDevices() {
        // A fresh frame (age 0) on its first hop, carrying this app's pid.
        fromPeer(frame(SuperSonicApplication.SDK_PID, "http://relay.example/peer", 1, 0));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // startsWith, because the url extra may carry more after the frame's URL.
        assertTrue(opened.getStringExtra("url").startsWith("http://relay.example/peer"));
        RelayFrame passedOn = ReflectionHelpers.getField(service, "currentPacket");
        // Passed on with times one higher: 1 becomes "2".
        assertEquals("2", passedOn.times);
        // BleService skips the device a frame came from.
        assertEquals(peer.getAddress(), passedOn.address);
    }

    @Test
    public void framesOfAnotherPidOrPastTheirLifetimeOrHopLimitAreDropped() {
        // Neither of these two frames may open anything: the first carries another pid, and the
        // second is 21000 ms old, past the 20 s lifetime that frame() sets in last.
        fromPeer(frame("another_pid", "http://relay.example/other", 1, 0));
        fromPeer(frame(SuperSonicApplication.SDK_PID, "http://relay.example/old", 1, 21000));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Past its hop limit (a 6th hop of 5) a frame is still shown, but goes no further.
        fromPeer(frame(SuperSonicApplication.SDK_PID, "http://relay.example/far", 5, 0));
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").startsWith("http://relay.example/far"));
        // No packet is queued for other devices, and the two dropped frames set none either.
        assertNull(ReflectionHelpers.getField(service, "currentPacket"));
    }

    /**
     * The SDK singletons keep the first test's app, as a second init is refused: forget it, so that
     * this test's Application sets them up again.
     */
    private static void forgetEarlierApp() {
        // Callbacks and activity entries kept from an earlier test are dropped together with the
        // init state.
        ReceiveCallbackManager.INSTANCE.getMCallbacks().clear();
        ReceiveCallbackManager.INSTANCE.getMAllActivityManager().clear();
        ReflectionHelpers.setField(OifiUiSDK.getInstance(), "mPid", null);
        ReflectionHelpers.setStaticField(DbHelper.class, "onInited", false);
    }

    private static RelayFrame frame(String pid, String url, int times, long age) {
        SoundData data = new SoundData();
        data.type = "url";
        data.content = url;
        RelayFrame frame = new RelayFrame();
        // All values are strings: mode "1" (BLE), trans "5" as the hop limit and last "20" as the
        // lifetime in seconds. With times 5 the next hop would be the 6th, over the limit of 5, so
        // the frame is shown but not passed on.
        frame.mode = "1";
        frame.trans = "5";
        frame.last = "20";
        frame.data = data.toJson(true);
        // The start time is now minus age ms, so an age of 21000 makes the frame 21 s old.
        frame.startTimestamp = String.valueOf(System.currentTimeMillis() - age);
        frame.times = String.valueOf(times);
        frame.setAppId(pid);
        return frame;
    }

    /** The peer writes the frame to this device's GATT server the way BleService.writeFrame does. */
    private void fromPeer(RelayFrame frame) {
        // The frame's JSON is encrypted with the BLE relay key from SoundSdk.params, as a peer's
        // relay would do.
        byte[] sealed = CipherUtils.encrypt(frame.toJson().getBytes(), SoundSdk.params.getBleRelayKey());
        // A 20-byte header: bytes 1, 1, 8, then the 8-byte checksum of the sealed bytes and their
        // 4-byte length, which fill 15 bytes and leave 5 zero.
        write(ByteBuffer.allocate(20).put(new byte[]{1, 1, 8}).putLong(BleUtils.checksum(sealed)).putInt(sealed.length).array());
        // The body goes in 20-byte writes: 45 sealed bytes become writes of 20, 20 and 5.
        for (int i = 0; i < sealed.length; i += 20) {
            write(Arrays.copyOfRange(sealed, i, Math.min(i + 20, sealed.length)));
        }
        // The "okEod" write ends the message so the server reassembles it.
        write("okEod".getBytes());
        // Idling runs main-looper work the received frame queued, such as opening the URL.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void write(byte[] value) {
        BluetoothGattServer server = ReflectionHelpers.getField(service, "gattServer");
        // Each write reaches the server as a request from peer on a fresh characteristic with the
        // relay UUID.
        shadowOf(server).notifyOnCharacteristicWriteRequest(peer, 0,
                new BluetoothGattCharacteristic(CHARACTERISTIC, 30, 17), false, false, 0, value);
    }

    /** The TXT record of a published DNS-SD service: "bonjour <query> <length-prefixed key=value strings>" in hex. */
    private static Map<String, String> txt(WifiP2pServiceInfo info) {
        // The second supplicant query entry holds the TXT record as its third space-separated
        // field, in hex.
        String hex = info.getSupplicantQueryList().get(1).split(" ")[2];
        // Two hex digits make one byte.
        byte[] raw = new byte[hex.length() / 2];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Map<String, String> map = new HashMap<>();
        // Each entry is a length byte followed by that many bytes; [3,'a','=','b'] yields "a=b"
        // and moves i from 0 to 4.
        for (int i = 0; i < raw.length; i += (raw[i] & 0xff) + 1) {
            String entry = new String(raw, i + 1, raw[i] & 0xff);
            // Splits at the first '=', so a value may itself contain '='; every entry must contain
            // one.
            map.put(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
        }
        return map;
    }

    /**
     * The Wi-Fi P2P requests Robolectric leaves to the framework, which would send them to the system
     * service: here each succeeds at once (a publish is refused when asked), and published services
     * are kept.
     */
    @Implements(WifiP2pManager.class)
    public static class ShadowP2p extends ShadowWifiP2pManager {
        /**
         * Static, so it is shared by every shadow instance, and stop() clears it.
         */
        static final List<WifiP2pServiceInfo> published = new CopyOnWriteArrayList<>();
        /**
         * It applies to one publish only and is reset when that publish is refused.
         */
        static boolean refuseNext;

        @Implementation
        protected void stopPeerDiscovery(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
            // A null listener is allowed here, unlike in the other three requests, which call
            // theirs directly.
            if (l != null) {
                l.onSuccess();
            }
        }

        @Implementation
        protected void clearLocalServices(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
            l.onSuccess();
        }

        @Implementation
        protected void addLocalService(WifiP2pManager.Channel c, WifiP2pServiceInfo info, WifiP2pManager.ActionListener l) {
            if (refuseNext) {
                refuseNext = false;
                l.onFailure(WifiP2pManager.ERROR);
                return;
            }
            // Accepted services are kept in publishing order, so index 0 is the first heard code.
            published.add(info);
            l.onSuccess();
        }

        @Implementation
        protected void discoverServices(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
            l.onSuccess();
        }
    }
}
