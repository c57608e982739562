/*
 * Exercises the listen page of a newly started app. Each test feeds a JSON result into SoundSdk
 * through hear, idles the main looper, and checks the started activity, the history rows, the
 * status text and SoundSdk's listening state. Before the application is first fetched, the @Before
 * step resets the SDK singletons. It then grants permissions, launches the launcher activity and
 * lets the page's delayed start run. The WeChat test installs a signed package entry and registers
 * a provider under WeChat's authority, so the WeChat SDK's request lands in WeChatProvider and can
 * be read back.
 */
package com.miterix.supersonic;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.miterix.supersonic.activity.MainActivity;
import com.miterix.supersonic.activity.WebViewActivity;
import com.miterix.supersonic.utils.WXLaunchMiniProgramHelp;
import com.miterix.supersonic.wxapi.WXEntryActivity;
import com.miterix.swsdk.SoundSdk;
import com.miterix.swsdk.bean.SoundData;
import com.miterix.ui.oifisdk.OifiUiSDK;
import com.miterix.ui.oifisdk.activity.OifiuiColorActivity;
import com.miterix.ui.oifisdk.callback.ReceiveCallbackManager;
import com.miterix.ui.oifisdk.database.DbHelper;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/**
 * Listening on the listen page of the started app, opening what is heard, and playing.
 * The application is created lazily, after the SDK singletons have forgotten an earlier test's app.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class ListenTest {

    /**
     * Fetched only after forgetEarlierApp, since with lazy loading the first getApplication call
     * is what creates and starts it.
     */
    private Application app;
    private ActivityController<MainActivity> main;
    private TextView status;

    @Before
    public void startApp() throws Exception {
        // Must come before getApplication so the new Application's start finds the singletons
        // cleared and sets them up against itself.
        forgetEarlierApp();
        app = RuntimeEnvironment.getApplication();
        // Granted before the activity exists, so the listen page can start recording without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Built from the package's launch intent, the way the launcher would start it.
        main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The listen page starts listening; let its delayed start run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Read by assertListening: sonic_receive while listening, sonic_pause otherwise.
        status = main.get().findViewById(R.id.tv_receive);
    }

    @Test
    public void heardUrlOpensWebViewWithUserIdAndLandsUnreadInHistory() {
        OifiUiSDK.setUserId("u42");
        hear("{\"type\":\"url\",\"content\":\"http://shop.example/a?x=1\"}");

        // The heard content with "&__soundbusuid__=u42" appended.
        String url = "http://shop.example/a?x=1&__soundbusuid__=u42";
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
        // The row is found by the hash of the full URL, including the appended id, and by user
        // "u42"; status 0 marks it unread.
        assertEquals(0, DbHelper.INSTANCE.queryHistory(DbHelper.INSTANCE.getHashValue(url), "u42").getStatus());
    }

    @Test
    public void tappingLogoStopsAndStartsListening() {
        // The @Before start left the page listening, and each logo tap flips it.
        assertListening(true);
        tapLogo();
        assertListening(false);
        tapLogo();
        assertListening(true);
    }

    @Test
    public void colourCodeOpensColourScreenAndInvalidOneShowsToast() {
        // The content has no "#"; the intent extra gets it prefixed, giving "#04c2ff".
        hear("{\"type\":\"color\",\"content\":\"04c2ff\"}");
        Intent colour = shadowOf(app).getNextStartedActivity();
        assertEquals("#04c2ff", colour.getStringExtra("color"));
        OifiuiColorActivity screen = Robolectric.buildActivity(OifiuiColorActivity.class, colour).setup().get();
        // The same colour with full alpha, as set on the container's background.
        assertEquals(0xff04c2ff, ((ColorDrawable) screen.findViewById(R.id.rl_container).getBackground()).getColor());

        // After a heard code, listening is off (see the keep-start test), so this tap turns it
        // back on before the next code.
        tapLogo();
        // "12" is not a usable colour: the screen still opens, then shows the invalid-colour toast
        // and finishes.
        hear("{\"type\":\"color\",\"content\":\"12\"}");
        screen = Robolectric.buildActivity(OifiuiColorActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.oifiui_invalid_color_value), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void miniProgramCodeGoesToWeChatOpensNoPageAndItsAnswerScreenCloses() throws Exception {
        // WeChat, as the WeChat SDK finds it: the signed package and its request provider.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The signature is the SDK's own WX_APP_SIGNATURE constant, read by reflection, so the
        // installed package matches what the SDK looks for.
        weChat.signatures = new Signature[]{new Signature((String) field(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE").get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // Puts WeChatProvider under the authority the SDK queries, so the request is captured
        // here.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");

        // A url code: the user id appended to it must not reach the mini-program path.
        hear("{\"type\":\"url\",\"content\":\"https://miniprogram-wx1.com/p/q\"}");

        // "wx1" comes from the host miniprogram-wx1.com and "p/q" from the path, with no user id
        // attached.
        assertEquals("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram", WeChatProvider.uri);
        assertArrayEquals(new String[]{WXLaunchMiniProgramHelp.APP_ID, "wx1", "p/q", "0"},
                Arrays.copyOf(WeChatProvider.args, 4));
        // No activity is started for this code, not even the web view.
        assertNull(shadowOf(app).getNextStartedActivity());

        // WeChat's answer: the entry screen hands it to the WeChat API, shows it and closes.
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "opened";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        // The response bundle plus extras naming the token key, the SDK version and the sending
        // package, as a message from WeChat would carry them.
        Intent fromWeChat = new Intent(app, WXEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", weChat.packageName)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, sdk, weChat.packageName));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        // The entry screen shows the response's extMsg as a toast and finishes.
        assertEquals("opened", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void recordingErrorStopsListeningAndReachesPage() throws InterruptedException {
        // Recording stops moving forward, so the page has to notice the stall and stop listening.
        SoundSdk.getInstance().setMicrophoneStalled(true);
        // The monitor checks each second that recording went on within 2 s of wall-clock time.
        // Unhandled by the page, the error would restart listening at once, and this would time out.
        long end = System.currentTimeMillis() + 10000;
        // Each pass sleeps 200 ms of real time and moves the looper on by 1 s, so both clocks
        // advance; the loop ends when receiving stops or after 10 s of wall time.
        while (OifiUiSDK.getInstance().isReceiving() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // If listening had restarted, receiving would stay true until the time limit and these
        // checks would fail.
        assertListening(false);
        assertFalse(OifiUiSDK.getInstance().isReceiving());
    }

    @Test
    public void keepStartKeepsListeningAfterCodeAndAllowsInternalRestart() {
        OifiUiSDK sdk = OifiUiSDK.getInstance();
        // With keepStart on, a heard code leaves listening running, and a stop followed by
        // startReceiveSonic(false) returns 0.
        OifiUiSDK.setKeepStart(true);
        hear("{\"type\":\"url\",\"content\":\"http://shop.example/a?x=1\"}");
        assertTrue(SoundSdk.getInstance().getState());
        sdk.stopReceiveSonic();
        assertEquals(0, sdk.startReceiveSonic(false));
        assertTrue(SoundSdk.getInstance().getState());

        OifiUiSDK.setKeepStart(false);
        // With keepStart off, the heard code stops listening, and startReceiveSonic(false) then
        // returns -3 without restarting.
        hear("{\"type\":\"url\",\"content\":\"http://shop.example/b?x=1\"}");
        assertListening(false);
        assertEquals(-3, sdk.startReceiveSonic(false));
        assertFalse(SoundSdk.getInstance().getState());
    }

    @Test
    public void unsetUserIdIsAppendedEmpty() {
        // A null user id still gets the parameter appended, with an empty value.
        OifiUiSDK.setUserId(null);
        hear("{\"type\":\"url\",\"content\":\"http://shop.example/a?x=1\"}");
        assertEquals("http://shop.example/a?x=1&__soundbusuid__=",
                shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void otherErrorsRestartListeningOnThePageOrWithNoPage() throws InterruptedException {
        // A permission error restarts listening while the page is in front.
        hear("{\"errcode\":\"SDK_LACK_PHONE_PERMISSION\"}");
        assertListening(true);

        // A file code whose file can't be fetched is an SDK error too: nothing lands in history.
        hear("{\"type\":\"file\",\"content\":\"" + app.getFilesDir() + "/missing.png\"}");
        HistoryTest.waitFor(() -> !SoundSdk.getInstance().isResolving());
        assertTrue(DbHelper.INSTANCE.queryAllHistory(0, "").isEmpty());
        assertListening(true);

        // Pausing the main activity stops receiving, so the error below arrives with no page
        // resumed.
        main.pause();
        assertFalse(OifiUiSDK.getInstance().isReceiving());
        SoundData error = new SoundData();
        error.setErrCode("SDK_LACK_PHONE_PERMISSION");
        // Calls the error callback directly; even with no resumed page, the error restarts
        // receiving.
        ReceiveCallbackManager.INSTANCE.onReceiveError(error);
        assertTrue(OifiUiSDK.getInstance().isReceiving());
    }

    @Test
    public void playKeepsWhatItPlaysUntilStoppedAndRefusesEmptyText() {
        OifiUiSDK sdk = OifiUiSDK.getInstance();
        assertEquals(0, sdk.startPlay("hello", 1, 2, 0.5f, 3));
        // getPlaying describes the call as its text, scene, volume and loop count.
        assertEquals("\"hello\", scene 1, volume 0.5, loops 3", SoundSdk.getInstance().getPlaying());
        assertEquals(0, sdk.stopPlay());
        assertNull(SoundSdk.getInstance().getPlaying());
        // A second stop with nothing playing returns non-zero, and so does playing empty text.
        assertTrue(sdk.stopPlay() != 0);
        assertTrue(sdk.startPlay("") != 0);
    }

    /**
     * Feeds a JSON result to the SDK as if it had been heard, then idles so callbacks and started
     * activities are in place before the caller checks.
     */
    private void hear(String json) {
        SoundSdk.getInstance().hear(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after the click so the start or stop it posted has run.
     */
    private void tapLogo() {
        main.get().findViewById(R.id.img_click).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the SDK's state and the page's status text together, so both must agree.
     */
    private void assertListening(boolean listening) {
        assertEquals(listening, SoundSdk.getInstance().getState());
        assertEquals(app.getString(listening ? R.string.sonic_receive : R.string.sonic_pause), status.getText().toString());
    }

    /**
     * The SDK singletons keep an earlier test's app (init is refused once done): clear what ties
     * them to it, so this test's Application start sets them up again.
     */
    private static void forgetEarlierApp() throws Exception {
        // Empties the callback manager's lists and resumed activity, which still point at the
        // earlier app's objects.
        ReceiveCallbackManager.INSTANCE.getMCallbacks().clear();
        ReceiveCallbackManager.INSTANCE.getMAllActivityManager().clear();
        ReceiveCallbackManager.INSTANCE.setCurrentResumeActivity(null);
        ReceiveCallbackManager.INSTANCE.setFrontPageCount(-1);
        // Stops listening and resets keep-start, the user id and the stall flag, so one test's
        // settings do not carry into the next.
        OifiUiSDK.getInstance().stopReceiveSonic(false);
        OifiUiSDK.setKeepStart(false);
        OifiUiSDK.setUserId("");
        SoundSdk.getInstance().setMicrophoneStalled(false);
        // With mPid nulled and onInited false, the new Application's init runs again instead of
        // being refused.
        field(OifiUiSDK.class, "mPid").set(OifiUiSDK.getInstance(), null);
        field(DbHelper.class, "onInited").set(null, false);
    }

    /**
     * Finds a declared field by name, private ones included, and makes it accessible; throws
     * NoSuchFieldException if there is none.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * WeChat's request provider: keeps the last request the WeChat SDK sent it.
     */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static, so the test reads the last request without a reference to the provider instance
         * Robolectric made.
         */
        static String uri;
        static String[] args;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only query is recorded; the null cursor gives the SDK no rows back.
            uri = u.toString();
            args = selectionArgs;
            return null;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri u, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
