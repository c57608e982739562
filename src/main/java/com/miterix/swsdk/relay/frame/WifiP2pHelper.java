/*
 * Publishes a RelayFrame as the device's only Wi-Fi Direct DNS-SD local service. It stops peer
 * discovery and clears existing local services. It then encrypts the frame's JSON with the Wi-Fi
 * relay key, Base64-encodes it and splits it into TXT entries that RelayFrame.fromMap joins again
 * on receivers. The steps are chained through callbacks, each starting only after the previous one
 * succeeds, and every failure branch shown ends in listener.onFailure.
 */
package com.miterix.swsdk.relay.frame;

import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.miterix.swsdk.SoundSdk;
import com.miterix.swsdk.utils.CipherUtils;
import com.miterix.swsdk.utils.SoundLog;

import java.util.HashMap;
import java.util.Map;

public final class WifiP2pHelper {
    // 设置本地服务
    public static void setLocalService(final WifiP2pManager manager, final WifiP2pManager.Channel channel, final RelayFrame frame, final WifiP2pManager.ActionListener listener) {
        // listener is called here without a null check, so callers must pass one.
        if (manager == null || channel == null) {
            listener.onFailure(WifiP2pManager.ERROR);
            return;
        }
        if (frame == null) {
            listener.onFailure(WifiP2pManager.ERROR);
            return;
        }

        manager.stopPeerDiscovery(channel, new WifiP2pManager.ActionListener() {
            @Override
            public final void onSuccess() {
                manager.clearLocalServices(channel, new WifiP2pManager.ActionListener() {
                    @Override
                    public final void onSuccess() {
                        Map<String, String> map = new HashMap<>();
                        String json = frame.toJson();
                        // NO_PADDING and NO_WRAP keep "=" signs and line breaks out of the text,
                        // so each chunk is plain Base64 characters.
                        String encoded = json == null ? null : Base64.encodeToString(CipherUtils.encrypt(json.getBytes(), SoundSdk.params.getWifiRelayKey()), Base64.NO_PADDING | Base64.NO_WRAP);
                        CipherUtils.decrypt(encoded);
                        int index = 1;
                        // Cuts 200-character chunks under keys numbered from 1 with no gaps, which
                        // matches the way fromMap stops at the first missing key. Example: 450
                        // characters become data1 and data2 of 200 each and data3 of 50.
                        while (encoded.length() > 0) {
                            int endIndex = encoded.length() > 200 ? 200 : encoded.length();
                            String value = encoded.substring(0, endIndex);

                            if (!TextUtils.isEmpty(value)) {
                                map.put("data" + index, value);
                            }
                            encoded = encoded.substring(endIndex);
                            index++;
                        }
                        // The instance name is the device model and the service type is
                        // "_http._tcp"; the encoded frame travels only in the TXT map.
                        WifiP2pDnsSdServiceInfo info = WifiP2pDnsSdServiceInfo.newInstance(Build.MODEL, "_http._tcp", map);
                        // The caller's listener receives the final outcome; in WfdRelay either
                        // result clears busy.
                        manager.addLocalService(channel, info, listener);
                    }

                    @Override
                    public final void onFailure(int code) {
                        SoundLog.error("WifiP2PHelper", "onFailure: clearLocalServices" + code);
                        listener.onFailure(code);
                    }
                });
            }

            @Override
            public final void onFailure(int code) {
                SoundLog.error("WifiP2PHelper", "setLocalServer onFailure: stopPeerDiscovery" + code);
                listener.onFailure(code);
            }
        });
    }

}
