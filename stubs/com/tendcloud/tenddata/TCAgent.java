/*
 * Stand-in for TalkingData's analytics agent (com.tendcloud.tenddata.TCAgent): a plain stand-in. Nothing
 * is sent to an analytics server; the events it is given are kept in memory (and logged), and
 * getEvents() reads them back.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class TCAgent {
    private static final String TAG = "TCAgent";
    private static final List<Event> sEvents = new ArrayList<>();

    private TCAgent() {
    }

    public static void init(Context context, String appId, String channel) {
        Log.d(TAG, "init appId=" + appId + " channel=" + channel);
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "onEvent " + eventId + (label == null ? "" : " / " + label));
        synchronized (sEvents) {
            sEvents.add(new Event(eventId, label));
        }
    }

    /**
     * The events kept so far, oldest first.
     */
    public static List<Event> getEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }

    /**
     * One event: its id and its label (null when given none).
     */
    public static final class Event {
        public final String eventId;
        public final String label;

        Event(String eventId, String label) {
            this.eventId = eventId;
            this.label = label;
        }

        @Override
        public String toString() {
            return label == null ? eventId : eventId + " / " + label;
        }
    }
}
