/*
 * Checks under Robolectric that a strong accelerometer reading on the history, web view and
 * picture screens opens a single listener dialog, whose two child pages switch by their buttons,
 * and that closing it lets the next shake open a new one. Each test adds a shadow accelerometer;
 * shake moves the looper clock past a quiet time, sends a 3 g event and drains the main looper.
 * dialogOf scans the screen's fragments and fails on a second listener dialog, while page finds a
 * dialog's child page or fails. Further tests check that the web view drops its sensor listener
 * when left for a page opened from a shake, and that the pages resume listening and come back once
 * after recreation.
 */
package com.miterix.supersonic;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.miterix.supersonic.activity.HistoryActivity;
import com.miterix.supersonic.activity.ImageActivity;
import com.miterix.supersonic.activity.MainActivity;
import com.miterix.supersonic.activity.WebViewActivity;
import com.miterix.supersonic.fragment.ListenerAnimFragment;
import com.miterix.supersonic.fragment.ListenerFragment;
import com.miterix.supersonic.fragment.ListenerQRScanFragment;
import com.miterix.ui.oifisdk.OifiUiSDK;
import com.miterix.ui.oifisdk.activity.OifiuiShowLocalImgActivity;
import com.miterix.ui.oifisdk.activity.OifiuiWebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shake on the history, web view or picture screen opens the listener dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoderShadow.class)
public class ShakeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Each test adds this sensor to the shadow manager before building a screen, so the screen's
     * helper finds one to listen to.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /** A 3 g reading, after the helper's quiet time has passed. */
    private void shake() {
        // The clock moves 1100 ms first so that a second shake in the same test still lands after
        // the quiet time; the idle afterwards runs what the event queued. The z value of 3 × 9.81
        // m/s² is about 29.4 m/s².
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 0f, 3 * SensorManager.GRAVITY_EARTH}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListenerFragment dialogOf(FragmentActivity screen) {
        ListenerFragment found = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListenerFragment) {
                // A second listener dialog fails at once with this message, rather than one hiding
                // the other.
                assertNull("a second listener dialog", found);
                found = (ListenerFragment) f;
            }
        }
        // Null when no listener dialog is attached.
        return found;
    }

    private static <T extends Fragment> T page(ListenerFragment dialog, Class<T> type) {
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " missing");
    }

    private static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        // Idles after the click so fragment transactions started by it are committed before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shakeOpensOneListenerDialogThatSwitchesPagesAndClosesBackToSensing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        shadowOf(sensors).addSensor(accelerometer);
        File picture = new File(app.getFilesDir(), "shake-picture.png");
        // A real PNG file, so the picture screen has something to decode.
        assertTrue(ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clears whatever main started during setup, so the next started activity read in the loop
        // is the screen just requested.
        shadowOf(app).clearNextStartedActivities();
        MainActivity from = main.get();
        // The SDK's start calls are paired by index with the app screens they must resolve to, as
        // the class-name check in the loop confirms.
        Runnable[] starts = {
                () -> HistoryActivity.start(from),
                () -> OifiuiWebviewActivity.start(from, "https://example.org/shake-page"),
                () -> OifiuiShowLocalImgActivity.start(from, picture.getPath()),
        };
        Class<?>[] screens = {HistoryActivity.class, WebViewActivity.class, ImageActivity.class};

        for (int i = 0; i < starts.length; i++) {
            starts[i].run();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Main is paused and stopped as if covered by the new screen, and restarted at the end
            // of each round.
            main.pause().stop();
            ActivityController<? extends FragmentActivity> controller =
                    Robolectric.buildActivity(screens[i].asSubclass(FragmentActivity.class), intent).setup();
            FragmentActivity screen = controller.get();
            String name = screens[i].getSimpleName();

            shake();
            ListenerFragment dialog = dialogOf(screen);
            assertNotNull(name, dialog);
            assertTrue(dialog.getDialog().isShowing());
            ListenerAnimFragment listen = page(dialog, ListenerAnimFragment.class);
            ListenerQRScanFragment scan = page(dialog, ListenerQRScanFragment.class);
            assertFalse(listen.isHidden());
            // The dialog opens on the listen page with the scan page hidden.
            assertTrue(scan.isHidden());

            shake();
            // A shake while the dialog shows keeps the same dialog instead of adding another.
            assertSame(name, dialog, dialogOf(screen));

            click(listen, R.id.btn_toscan);
            assertTrue(listen.isHidden());
            assertFalse(scan.isHidden());
            click(scan, R.id.btn_anim);
            assertFalse(listen.isHidden());
            assertTrue(scan.isHidden());

            click(listen, R.id.layout_left);
            // The left button closes the dialog and removes its fragment, so the next shake can
            // open a new one.
            assertNull(name, dialogOf(screen));
            shake();
            assertNotNull(name, dialogOf(screen));

            // The screen is torn down before main comes back, so each round starts from main
            // alone.
            controller.pause().stop().destroy();
            main.restart().resume();
        }
    }

    @Test
    public void webViewStopsSensingWhenLeftForAPageOpenedFromAShake() {
        shadowOf(sensors).addSensor(accelerometer);
        // The shake flag lives in the companion and outlives a test, so it is cleared before the
        // first screen is built.
        WebViewActivity.Companion.setFromShake(false);
        ActivityController<WebViewActivity> first = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", "https://example.org/first")).setup();
        assertTrue(shadowOf(sensors).hasListener(first.get().getMSensorHelper()));
        WebViewActivity.Companion.startFromShake(first.get(), "https://example.org/second", true, false);
        first.pause().stop();
        // Leaving for a page opened from a shake unregisters the first screen's sensor listener
        // once it stops.
        assertFalse(shadowOf(sensors).hasListener(first.get().getMSensorHelper()));
    }

    @Test
    public void dialogPageShownAgainListensOnResumeAndPagesComeBackOnceAndWiredWhenRecreated() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf(sensors).addSensor(accelerometer);
        // Built without extras; the history screen needs none to start sensing.
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        shake();
        ListenerFragment dialog = dialogOf(controller.get());
        click(page(dialog, ListenerAnimFragment.class), R.id.btn_toscan);
        // Going to the scan page and back makes the listen page shown again before pausing.
        click(page(dialog, ListenerQRScanFragment.class), R.id.btn_anim);
        controller.pause();
        assertFalse(OifiUiSDK.getInstance().isReceiving());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Pausing stops the SDK's receiving; after resume, up to 3 s of looper time lets listening
        // start again.
        assertTrue(OifiUiSDK.getInstance().isReceiving());

        controller.recreate();
        ListenerFragment restored = dialogOf(controller.get());
        // Recreation brings back the two pages once each, not a second pair beside the restored
        // ones.
        assertEquals(2, restored.getChildFragmentManager().getFragments().size());
        ListenerAnimFragment listen = page(restored, ListenerAnimFragment.class);
        // The title bar, its divider, the pager, the frame and the page's content, once.
        assertEquals(5, ((ViewGroup) listen.getView()).getChildCount());
        Context context = listen.getView().getContext();
        while (!(context instanceof Activity)) {
            // Unwraps context wrappers until the activity behind the page's view is reached.
            context = ((ContextWrapper) context).getBaseContext();
        }
        // The restored page belongs to the new activity, not the one destroyed by recreation.
        assertSame(controller.get(), context);
        click(listen, R.id.btn_toscan);
        // The restored page's button still switches to the scan page, so its click handling was
        // set up again.
        assertFalse(page(restored, ListenerQRScanFragment.class).isHidden());
    }
}
