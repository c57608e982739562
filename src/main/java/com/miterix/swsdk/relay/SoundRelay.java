/*
 * Abstract base for forwarding decoded sound data to nearby devices. relay turns a SoundData into
 * a RelayFrame, using the relay settings from NetworkUtils and the current time. relayIfValid then
 * filters the frame with the non-Wi-Fi form of RelayFrame.isValid, which also records it as the
 * last accepted frame. Only frames that pass reach the subclass's handleRelayData for transport.
 * Listeners are held through weak references, so registering a callback does not keep it alive.
 */
package com.miterix.swsdk.relay;

import android.content.Context;
import android.text.TextUtils;

import com.miterix.swsdk.SoundSdk;
import com.miterix.swsdk.bean.SoundData;
import com.miterix.swsdk.callback.PacketCallback;
import com.miterix.swsdk.relay.frame.RelayFrame;
import com.miterix.swsdk.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 提供了一些中转声波信息中转的基本功能
 */

public abstract class SoundRelay {
    /**
     * Entries whose callbacks have been garbage collected stay in the list until clearListeners
     * runs, so readers must skip null referents.
     */
    public ArrayList<WeakReference<PacketCallback>> listeners = new ArrayList<>();
    /**
     * The state last given to setActive.
     */
    protected boolean active;

    public SoundRelay(Context context) {
        // Runs before the subclass's field initializers. Fields that initialize sets keep their
        // values only if they have no initializer of their own.
        initialize(context);
    }

    protected abstract void initialize(Context context);

    protected abstract void handleRelayData(RelayFrame frame);

    public void setActive(boolean active) {

        this.active = active;
    }

    public void clearListeners() {
        listeners.clear();
    }

    public final void relay(SoundData soundData) {
        // Frames are never built for the "near" type or for data that reports an error.
        if (TextUtils.equals("near", soundData.type) || soundData.isDataError()) {
            return;
        }
        RelayFrame frame = new RelayFrame();
        if (soundData != null) {
            // Start and last timestamps share one value. The frame's lifetime counts from
            // startTimestamp, and times starts at "1" for the first hop.
            String time = System.currentTimeMillis() + "";
            frame.mode = NetworkUtils.getRelayMode() + "";
            frame.trans = NetworkUtils.getRelayTrans() + "";
            frame.last = NetworkUtils.getRelayLast() + "";
            frame.data = soundData.toJson(true);
            frame.startTimestamp = time;
            frame.lastTimestamp = time;
            frame.receiveTimestamp = System.currentTimeMillis();
            frame.times = "" + 1;
            // setAppId only fills an empty app id, so this value does not replace an existing one.
            frame.setAppId(SoundSdk.params.getPid());
        }
        relayIfValid(frame);
    }

    public final void relayIfValid(RelayFrame frame) {
        if (RelayFrame.isValid(frame, false)) {
            handleRelayData(frame);
        }
    }

    public void addOnRelayListener(PacketCallback listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        // Duplicates are found by comparing the new listener with each live referent through
        // equals.
        for (WeakReference<PacketCallback> ref : listeners) {
            if (listener.equals(ref.get())) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }
}
