/*
 * Checks that iComet pushes reach the app and that the app's presenter sends text to the channel.
 * A StandInServer pushes to channel "superg" and records what is posted to it. MainActivity is
 * started, the ICometService it asked for is built from the recorded start request, and TCAgent's
 * event list shows when a pushed message arrived. A low-priority receiver shows the app's receiver
 * aborted the ordered broadcast. Reflection over the Application's lifecycle callbacks finds the
 * presenter whose pushMessage is then called.
 */
package com.miterix.supersonic;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.miterix.supersonic.activity.MainActivity;
import com.miterix.supersonic.icomet.ICometContant;
import com.miterix.supersonic.icomet.ICometPresenter;
import com.miterix.supersonic.icomet.ICometService;
import com.miterix.supersonic.utils.SPUtils;
import com.tendcloud.tenddata.TCAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static com.miterix.supersonic.HistoryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** iComet push messages on channel "superg". */
@RunWith(RobolectricTestRunner.class)
public class ICometTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * Kept so stop() can destroy the service after the test; it stays null if the test failed
     * before building it.
     */
    private ServiceController<ICometService> service;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0);
        SPUtils.putSPString("SERVER_URL", server.getBaseUrl());
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    @Test
    public void channelMessagesArriveAsAbortedOrderedBroadcastsAndPushMessageSendsNonEmptyText() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The host's part: create the service the app's start asked for.
        Intent start;
        // Skips other started services until ICometService's; if none is left, start is null and
        // the component lookup throws.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!ICometService.class.getName().equals(start.getComponent().getClassName()));
        // Robolectric does not run started services, so the test creates this one and delivers one
        // start command with flags 0 and start id 1.
        service = Robolectric.buildService(ICometService.class, start).create().startCommand(0, 1);

        // A receiver below ICometReceiver's priority: the abort keeps the message from it.
        List<Intent> late = new ArrayList<>();
        IntentFilter filter = new IntentFilter(ICometContant.ACTION_MESSAGE_ARRIVED);
        filter.setPriority(0);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Anything that gets past the app's receiver lands here; the test expects nothing.
                late.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        // The event count before the push, so the wait only looks at events logged after it.
        int events = TCAgent.getEvents().size();
        server.push("superg", "hello");
        waitFor(() -> TCAgent.getEvents().stream().skip(events)
                .anyMatch(e -> e.eventId.equals("IComet收到消息") && e.label.contains("text='hello'")));
        // Checked once the app has logged the message, so the broadcast has already been
        // delivered.
        assertTrue(late.isEmpty());

        // The app's own presenter, as the Application registered it.
        ICometPresenter presenter = null;
        // Reads the Application's private list of lifecycle callbacks; if more than one
        // ICometPresenter is registered, the last one wins.
        for (Object callback : (List<?>) ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks")) {
            if (callback instanceof ICometPresenter) {
                presenter = (ICometPresenter) callback;
            }
        }
        // Empty and null text are sent first; neither may show up among the channel's messages.
        presenter.pushMessage("");
        presenter.pushMessage(null);
        presenter.pushMessage("hi");
        waitFor(() -> server.getMessages("superg").contains("hi"));
        // Gives a late post of the empty or null text 300 ms to reach the server before the exact
        // list is compared.
        Thread.sleep(300);
        // Only the pushed "hello" and the app's "hi" arrived, in that order.
        assertEquals(Arrays.asList("hello", "hi"), server.getMessages("superg"));
    }
}
