/*
 * Drives the app under Robolectric from the listen page of MainActivity into settings and the
 * screens it opens, checking that a Bluetooth switch, a picked skin and an edited skin are stored
 * and reach the listen page. Every test begins with openSettings, which builds MainActivity,
 * clicks the listen page's left button, then pauses and stops main so that backToMain can later
 * restart and resume it the way a return from settings would. next follows the last started intent
 * by building the target activity from it, so screens are chained by hand. rows forces a measure
 * and layout of the skin list so its holders exist, and resId tells which resource a drawable was
 * made from.
 */
package com.miterix.supersonic;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miterix.supersonic.activity.AboutActivity;
import com.miterix.supersonic.activity.MainActivity;
import com.miterix.supersonic.activity.ReceiveSettingActivity;
import com.miterix.supersonic.activity.SettingActivity;
import com.miterix.supersonic.activity.SkinEditActivity;
import com.miterix.supersonic.activity.SkinListActivity;
import com.miterix.supersonic.adapter.MyFragmentStatePagerAdapter;
import com.miterix.supersonic.utils.SPUtils;
import com.miterix.swsdk.relay.ble.BleService;
import com.miterix.swsdk.utils.NetworkUtils;
import com.miterix.ui.oifisdk.OifiUiSDK;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, receive settings (Bluetooth relay), about, skin list and skin edit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndSkinsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openSettings and reused by listenPage and backToMain, so both helpers need
     * openSettings to have run first.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void settingsOpensSkinsReceiveSettingsAndAbout() {
        // Settings stays resumed for the whole test, so each button's result is read from its own
        // next started intent in click order.
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btnSkin).performClick();
        next(settings, SkinListActivity.class);
        settings.findViewById(R.id.btnReceiveSetting).performClick();
        next(settings, ReceiveSettingActivity.class);
        settings.findViewById(R.id.layout_right).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        // The screen's name and version line are compared as literal text, so a change to either
        // displayed string breaks these checks.
        assertEquals("声动扫码", text(about, R.id.tvAppName));
        assertEquals("版本 1.0", text(about, R.id.tvVersion));
    }

    @Test
    public void bluetoothSwitchIsKeptAndMakesPresenterAskRelayModeOne() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Resets the SDK's relay settings before main starts, so the mode read after openSettings
        // is the one main's start-up leaves while the Bluetooth switch is still off.
        NetworkUtils.setRelay(-1, 0, 0);
        SettingActivity settings = openSettings();
        assertEquals(0, NetworkUtils.getRelayMode());
        settings.findViewById(R.id.btnReceiveSetting).performClick();
        ReceiveSettingActivity receive = next(settings, ReceiveSettingActivity.class);
        ((CompoundButton) receive.findViewById(R.id.switchBluetooth)).performClick();
        // The switch's state is written to preferences at the click itself, before the screen is
        // left.
        assertTrue(SPUtils.getSPBoolean("IS_BLUETOOTH", false));
        // The system's binding of the SDK's BLE relay to its service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleService.class),
                new ComponentName(app, BleService.class), Robolectric.setupService(BleService.class).onBind(null));
        // Resuming main is what moves the relay to mode 1 here, which is why the bind registration
        // above has to come first: it hands the bind the BleService's real binder.
        backToMain();
        assertEquals(1, NetworkUtils.getRelayMode());
        // A new screen built from scratch shows the switch read back from what was stored, not
        // from the earlier screen's state.
        receive = Robolectric.buildActivity(ReceiveSettingActivity.class,
                new Intent(app, ReceiveSettingActivity.class)).setup().get();
        assertTrue(((CompoundButton) receive.findViewById(R.id.switchBluetooth)).isChecked());
        OifiUiSDK.getInstance().setTransferParameter(0, 0, 0); // no relay left to later tests
    }

    @Test
    public void pickedSkinIsKeptHighlightedAndShownOnListenPage() {
        // Saves a custom theme into slot 2 before the skin list is built, so row 2 shows it; its
        // logo, title and style 2 are what the listen page must show after the pick.
        ThemeDataUtil.INSTANCE.saveTheme(2, new ThemeInfo(null, R.mipmap.main_logo, 2, "Mine", "My title", 0L));
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btnSkin).performClick();
        RecyclerView list = next(settings, SkinListActivity.class).findViewById(R.id.recycleSkin);
        List<SkinListActivity.ThemeViewHolder> rows = rows(list);
        // Twelve rows after forced layout; before any pick, only row 0 carries the selected mark.
        assertEquals(12, rows.size());
        assertEquals(View.VISIBLE, rows.get(0).getIvSelected().getVisibility());
        rows.get(2).getParentLayout().performClick();
        // Holders are collected again after the click, since the list may rebind rows once the
        // selection changes.
        rows = rows(list);
        assertEquals(2, ThemeDataUtil.INSTANCE.getCurrentIndex());
        assertEquals(View.INVISIBLE, rows.get(0).getIvSelected().getVisibility());
        assertEquals(View.VISIBLE, rows.get(2).getIvSelected().getVisibility());

        backToMain(); // AnimFragment's onResume calls MainActivity.initThemeAndApi
        View listen = listenPage();
        assertEquals("My title", ((TextView) listen.findViewById(R.id.mdiddle_title_txt)).getText().toString());
        assertEquals(R.mipmap.main_logo, resId(((ImageView) listen.findViewById(R.id.img_click)).getDrawable()));
        // Style 2 from the saved theme appears as the anim_bg3 background of the listen page.
        assertEquals(R.mipmap.anim_bg3, resId(listen.findViewById(R.id.rl_all).getBackground()));
    }

    @Test
    public void skinEditFlagsEmptyNameCropsLogoDeletesItAndSaves() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btnSkin).performClick();
        SkinListActivity skins = next(settings, SkinListActivity.class);
        rows(skins.findViewById(R.id.recycleSkin)).get(2).getBtnEdit().performClick();
        SkinEditActivity edit = next(skins, SkinEditActivity.class);
        EditText name = edit.findViewById(R.id.etThemeName);
        name.setText("");
        // Saving with an empty name only marks the field; the stored theme string stays empty,
        // showing nothing was written.
        edit.findViewById(R.id.layout_right).performClick();
        assertEquals(R.drawable.shape_bg_edit_empty, resId(name.getBackground()));
        assertEquals("", SPUtils.getSPString("theme_1", ""));

        ImageView logo = edit.findViewById(R.id.ivAdd);
        logo.performClick();
        // Item 0 of the logo's choice dialog starts a gallery pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity shadow = shadowOf(edit);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 8×8 PNG, so both the crop step and Glide get a file they can read.
        Uri picked = Uri.fromFile(png(new File(app.getCacheDir(), "picked.png")));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // UCropActivity never runs here, so the test writes the cropped output itself before
        // handing back the result.
        png(new File(out.getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        // Glide decodes off the main thread and waits for the view's size (a drawn frame).
        for (int i = 0; i < 100 && !cropped(logo); i++) {
            // Each round moves the looper's clock 50 ms and also sleeps 50 ms of real time for
            // Glide's own threads; 100 rounds cap the wait near 5 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(cropped(logo));
        View delete = edit.findViewById(R.id.ivDel);
        // The delete button shows only once a logo is in place, and deleting puts the add icon
        // back.
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        assertEquals(View.INVISIBLE, delete.getVisibility());
        assertEquals(R.mipmap.oifi_icon_add, resId(logo.getDrawable()));

        name.setText("Mine");
        ((EditText) edit.findViewById(R.id.etTitle)).setText("My title");
        ((RadioGroup) edit.findViewById(R.id.rgStyle)).check(R.id.rbStyleThree);
        edit.findViewById(R.id.layout_right).performClick();
        ThemeInfo saved = ThemeDataUtil.INSTANCE.readTheme(2);
        assertEquals("Mine", saved.getName());
        assertEquals("My title", saved.getTitle());
        // The third style button is stored as style 2, as the list's index is counted from 0.
        assertEquals(2, saved.getStyle());
        // The logo was deleted before saving, so no logo URI is kept.
        assertEquals(null, saved.getLogoUri());
        // The screen finishes after a delay, so the clock is moved on a second before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(edit.isFinishing());
    }

    private SettingActivity openSettings() {
        // Built from the package's launch intent, as the launcher would start it; the one-second
        // idle after it lets delayed start-up work run.
        main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        listenPage().findViewById(R.id.layout_left).performClick();
        SettingActivity settings = next(main.get(), SettingActivity.class);
        main.pause().stop();
        return settings;
    }

    private View listenPage() {
        // Returns the view of the pager adapter's FRAGMENT_ANIM page, the listen page whose
        // buttons, logo, title and background the tests use.
        return ((MyFragmentStatePagerAdapter) AppStartTest.find(main.get().getWindow().getDecorView())
                .getAdapter()).getItem(MainActivity.FRAGMENT_ANIM).getView();
    }

    private void backToMain() {
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the started intent so its extras arrive; the idle afterwards runs work posted
        // during creation.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static List<SkinListActivity.ThemeViewHolder> rows(RecyclerView list) {
        idle();
        // A 9000-pixel-tall layout lets all rows be laid out at once instead of only those a
        // screen would show.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(9000, EXACTLY));
        list.layout(0, 0, 480, 9000);
        List<SkinListActivity.ThemeViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // Only skin rows are kept, skipping any other holder type in the list.
            if (holder instanceof SkinListActivity.ThemeViewHolder) {
                rows.add((SkinListActivity.ThemeViewHolder) holder);
            }
        }
        return rows;
    }

    private static File png(File file) throws Exception {
        // Parent folders are created because the crop output folder may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Glide has put the (circle-cropped) picture in, not a resource. */
    private static boolean cropped(ImageView view) {
        // A bitmap that did not come from the add icon means Glide's picture is shown.
        return view.getDrawable() instanceof BitmapDrawable && resId(view.getDrawable()) != R.mipmap.oifi_icon_add;
    }

    private static int resId(Drawable drawable) {
        // A null drawable maps to 0.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
