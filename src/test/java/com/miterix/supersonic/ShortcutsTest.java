/*
 * Checks the three dynamic app shortcuts the app registers, read from ShortcutManager into a map
 * by id. It launches MainActivity with the "scan" shortcut and expects the pager on FRAGMENT_QR.
 * It then sends "listen" and "history" to that same activity through newIntent: "listen" must
 * switch the pager to FRAGMENT_ANIM, and "history" must start HistoryActivity. Reusing one
 * controller only matches a real launch because the manifest gives MainActivity singleTask, which
 * the test asserts in between.
 */
package com.miterix.supersonic;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.miterix.supersonic.activity.HistoryActivity;
import com.miterix.supersonic.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The listen, scan and history app shortcuts open the right page. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    @Test
    public void threeShortcutsOpenListenScanAndHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Intent> shortcuts = new HashMap<>();
        // Shortcuts are keyed by id, so a duplicate id would overwrite an entry and the size check
        // below would fail.
        for (ShortcutInfo info : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            shortcuts.put(info.getId(), info.getIntent());
        }
        assertEquals(3, shortcuts.size());

        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, shortcuts.get("scan")).setup();
        // AppStartTest.find locates the ViewPager in the decor view so the current page can be
        // read.
        ViewPager pager = AppStartTest.find(main.get().getWindow().getDecorView());
        assertEquals(MainActivity.FRAGMENT_QR, pager.getCurrentItem());

        // A shortcut reaches the running instance (singleTask) through onNewIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager()
                .getActivityInfo(new ComponentName(app, MainActivity.class), 0).launchMode);
        main.newIntent(shortcuts.get("listen"));
        // Idling runs any main-looper work that onNewIntent queued before the page is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.FRAGMENT_ANIM, pager.getCurrentItem());

        main.newIntent(shortcuts.get("history"));
        // "history" leaves the pager alone and starts another activity, read from the shadow's
        // queue of started activities.
        assertEquals(HistoryActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
