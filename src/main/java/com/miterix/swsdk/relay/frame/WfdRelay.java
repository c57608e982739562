/*
 * Wi-Fi Direct transport for relay frames. Outgoing frames are published as a DNS-SD local service
 * through WifiP2pHelper, and a one-second timer restarts service discovery so nearby TXT records
 * reach TxtRecordListener. busy keeps discovery from starting while a publish is pending.
 * lastDiscoveryTime, shared with DiscoverListener, spaces discovery runs at least five seconds
 * apart. scheduleDiscovery(true) starts discovery; clearListeners stops it and drops the manager
 * and channel, after which sendFrame reports failure.
 */
package com.miterix.swsdk.relay.frame;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;

import com.miterix.swsdk.relay.SoundRelay;
import com.miterix.swsdk.utils.BleUtils;
import com.miterix.swsdk.utils.SoundLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * wifi直连接共享列表
 */
public final class WfdRelay extends SoundRelay {
    private Timer timer;
    /**
     * Set while a frame is being published. Discovery ticks skip while it is set, and the
     * publish callback clears it, whether publishing worked or not.
     */
    private boolean busy;
    /**
     * Written by the timer task and by DiscoverListener.onSuccess.
     */
    long lastDiscoveryTime;

    private Context context;
    WifiP2pManager p2pManager;
    WifiP2pManager.Channel channel;

    public WfdRelay(Context context) {
        super(context);
    }

    @Override
    public final void initialize(Context context) {
        this.context = context;

        p2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Callbacks on this channel arrive on the main looper, while the timer task runs on the
        // Timer thread; busy and lastDiscoveryTime are touched from both.
        channel = p2pManager.initialize(this.context, this.context.getMainLooper(), null);
    }

    @Override
    public final void handleRelayData(RelayFrame frame) {
        // Only modes 2 and 3 are published over Wi-Fi Direct; other frames are dropped without
        // notice.
        long mode = BleUtils.parseLong(frame.mode);
        if (!(mode == 2 || mode == 3)) {
            return;
        }
        sendFrame(frame);
    }

    public final void sendFrame(final RelayFrame frame) {
        // Cleared by either callback below, including the immediate failure WifiP2pHelper reports
        // when the manager, channel or frame is null.
        busy = true;
        WifiP2pHelper.setLocalService(p2pManager, channel, frame, new WifiP2pManager.ActionListener() {
            @Override
            public final void onSuccess() {
                busy = false;
            }

            @Override
            public final void onFailure(int code) {
                SoundLog.error("WfdHelper", "onFailure: setLocalServer " + code);
                busy = false;
            }
        });
    }

    /**
     * Any running timer is cancelled first, so repeated calls never leave two timers ticking.
     */
    public final void scheduleDiscovery(boolean active) {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;

        if (active) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public final void run() {
                    final long now = System.currentTimeMillis();
                    if (busy) {
                        return;
                    }
                    if (now - lastDiscoveryTime > 5000) {
                        // Example: a run at 10000 stores 10200, so ticks skip until the time
                        // passes 15200, unless DiscoverListener.onSuccess overwrites the value
                        // first.
                        lastDiscoveryTime = now + 200;
                        // Fresh listener objects are registered on each run before discovery
                        // restarts.
                        p2pManager.setDnsSdResponseListeners(channel, new DnsListener(WfdRelay.this), new TxtRecordListener(WfdRelay.this));
                        final WifiP2pManager manager = p2pManager;
                        final WifiP2pManager.Channel p2pChannel = channel;
                        final DiscoverListener discoverListener = new DiscoverListener(WfdRelay.this);
                        if (manager != null && p2pChannel != null) {
                            // 先停止对等设备发现，再开始服务发现
                            manager.stopPeerDiscovery(p2pChannel, new WifiP2pManager.ActionListener() {
                                @Override
                                public final void onSuccess() {
                                    manager.discoverServices(p2pChannel, discoverListener);
                                }

                                @Override
                                public final void onFailure(int code) {
                                    discoverListener.onFailure(code);
                                }
                            });
                        }
                    }
                }
            }, 0, 1000);
        } else {
            p2pManager.stopPeerDiscovery(channel, null);
        }
    }

    @Override
    public final void clearListeners() {
        super.clearListeners();

        // Must come before nulling p2pManager, because stopping discovery uses it.
        scheduleDiscovery(false);

        context = null;
        p2pManager = null;
        channel = null;
    }
}
