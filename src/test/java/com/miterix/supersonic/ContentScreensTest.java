/*
 * Robolectric tests of the content screens, driven the way OifiUiSDK opens them: a start helper
 * records an intent on the application, and startedScreen checks the class it names and builds
 * that activity from it. Web view callbacks are invoked by hand on the clients the shadow web view
 * recorded. History is written and read through DbHelper.INSTANCE, and FileImageDecoderShadow is
 * installed for every test.
 */
package com.miterix.supersonic;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miterix.supersonic.activity.CommonWebViewActivity;
import com.miterix.supersonic.activity.HistoryActivity;
import com.miterix.supersonic.activity.ImageActivity;
import com.miterix.supersonic.activity.MainActivity;
import com.miterix.supersonic.activity.WebViewActivity;
import com.miterix.swsdk.bean.SoundData;
import com.miterix.ui.oifisdk.OifiUiSDK;
import com.miterix.ui.oifisdk.activity.OifiuiColorActivity;
import com.miterix.ui.oifisdk.activity.OifiuiShowLocalImgActivity;
import com.miterix.ui.oifisdk.activity.OifiuiWebviewActivity;
import com.miterix.ui.oifisdk.database.DbHelper;
import com.miterix.ui.oifisdk.database.HistoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web view, picture, colour and common web view screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoderShadow.class)
public class ContentScreensTest {
    /**
     * Robolectric gives each test a new application; the starts that screens request are recorded
     * on its shadow, where startedScreen looks for them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Builds the activity the last start call asked for, the class the intent names. */
    private <T extends Activity> T startedScreen(Class<T> expected) {
        // Takes the oldest start not yet taken, so a test must consume or clear earlier starts
        // first; a null result fails on getComponent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Every screen checked here must contain the title bar with tv_middle_title, or findViewById
     * gives null and getText throws.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_middle_title)).getText().toString();
    }

    /**
     * A heard result of type "url" carrying the link, the shape onReceiveResult is fed with below.
     */
    private static SoundData url(String url) {
        SoundData data = new SoundData();
        data.type = "url";
        data.content = url;
        return data;
    }

    private static WebResourceRequest request(boolean mainFrame, String url) {
        // A dynamic proxy answers only isForMainFrame and getUrl; every other method returns null,
        // which throws when unboxed for a primitive result such as hasGesture, so the clients
        // under test may call only those two.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("isForMainFrame")
                        ? mainFrame : m.getName().equals("getUrl") ? Uri.parse(url) : null);
    }

    @Test
    public void webViewScreenLoadsTitlesErrorsAndCountsHeardLinksIntoHistory() {
        String page = "https://example.org/content-a";
        // The SDK helper is expected to open the app's WebViewActivity, which startedScreen
        // asserts by class name, and to load the page URL at once.
        OifiuiWebviewActivity.start(app, page, false, true, "url", ""); // as OifiUiSDK.doByOifiUi does
        WebViewActivity web = startedScreen(WebViewActivity.class);
        WebView view = web.findViewById(R.id.wv_oifiui);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Page A");
        assertEquals("Page A", title(web));

        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host lookup"; }
        };
        View errorView = web.findViewById(R.id.rl_web_error);
        // An error for a subresource must leave the error view hidden; only a main-frame error
        // swaps the web view for it.
        shadowOf(view).getWebViewClient().onReceivedError(view, request(false, page + "/x.png"), error);
        assertEquals(View.GONE, errorView.getVisibility());
        shadowOf(view).getWebViewClient().onReceivedError(view, request(true, page), error);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(View.GONE, view.getVisibility());

        // Links heard while the page shows are counted once each, not loaded.
        TextView note = web.findViewById(R.id.tv_notification);
        // The link of the page already shown is not new, so the note stays hidden.
        web.onReceiveResult(url(page));
        assertEquals(View.GONE, note.getVisibility());
        // b, c and b again make two distinct new links, so the note reads oifiui_new_sonic_info
        // formatted with 2, and the web view keeps the first page.
        web.onReceiveResult(url("https://example.org/content-b"));
        web.onReceiveResult(url("https://example.org/content-c"));
        web.onReceiveResult(url("https://example.org/content-b"));
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals(MessageFormat.format(web.getString(R.string.oifiui_new_sonic_info), 2), note.getText().toString());
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        // Tapping the note opens the history screen and finishes this one.
        note.performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());

        // A link to an app that is not installed goes to the market, by the package the link names.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                request(true, "intent://open#Intent;scheme=demo;package=com.example.absent;end"));
        // The intent URL names com.example.absent, which the test package manager does not know,
        // so the next start is the market details page for that id.
        assertEquals(Uri.parse("market://details?id=com.example.absent"), shadowOf(web).getNextStartedActivity().getData());
    }

    @Test
    public void commonPageLoadsItsUrlAndItsTitleFollowsThePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops whatever building MainActivity recorded, so startedScreen reads the common page's
        // start.
        shadowOf(app).clearNextStartedActivities();
        String common = "https://example.org/content-common";
        CommonWebViewActivity.Companion.startActivity(main, common);
        CommonWebViewActivity commonPage = startedScreen(CommonWebViewActivity.class);
        WebView commonView = commonPage.findViewById(R.id.webViewCommon);
        assertEquals(common, shadowOf(commonView).getLastLoadedUrl());
        // Until a page title arrives the bar shows the main_title string.
        assertEquals(main.getString(R.string.main_title), title(commonPage));
        shadowOf(commonView).getWebChromeClient().onReceivedTitle(commonView, "Common Title");
        assertEquals("Common Title", title(commonPage));
    }

    @Test
    public void pictureScreenShowsAndMarksReadOrClosesWhenTheFileIsGone() throws Exception {
        File picture = new File(app.getFilesDir(), "content-picture.png");
        // ImageIO.write returns false when it finds no PNG writer, so the assert makes sure the
        // file exists before the screen opens.
        assertTrue(ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture));
        SoundData heard = new SoundData();
        heard.type = "file";
        heard.localFilePath = picture.getPath();
        // The history row for this path must exist before the screen opens, since showing the
        // picture updates its status, expected to be 1 afterwards.
        DbHelper.INSTANCE.save(heard, 0);

        OifiuiShowLocalImgActivity.start(app, picture.getPath(), "Picture"); // as OifiUiSDK.doByOifiUi does
        ImageActivity image = startedScreen(ImageActivity.class);
        assertFalse(image.isFinishing());
        assertNotNull(((ImageView) image.findViewById(R.id.iv_local_img)).getDrawable());
        assertEquals("Picture", title(image));
        // The row is found by the hash DbHelper makes from the path together with the current user
        // id.
        assertEquals(1, DbHelper.INSTANCE.queryHistory(DbHelper.INSTANCE.getHashValue(picture.getPath()),
                OifiUiSDK.getUserId()).getStatus());

        // The picture in the web view screen gives way to a page loaded after it.
        OifiuiWebviewActivity.start(app, picture.getPath(), false, true, "file", "");
        // Built through a controller rather than taken at once, so newIntent can later deliver a
        // second intent to the same activity.
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        View overlay = web.get().findViewById(R.id.iv_webview_over_layer);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // A new intent with load_new_url set and a web URL must hide the overlay.
        web.newIntent(new Intent(app, WebViewActivity.class).putExtra("url", "https://example.org/after-picture")
                .putExtra("load_new_url", true));
        assertEquals(View.GONE, overlay.getVisibility());

        // A file gone by the time the screen opens closes it, and listening goes on as on back.
        OifiUiSDK.setKeepStart(true);
        OifiuiShowLocalImgActivity.start(app, picture.getPath(), "Picture");
        assertTrue(picture.delete());
        ImageActivity gone = startedScreen(ImageActivity.class);
        assertTrue(gone.isFinishing());
        assertEquals(app.getString(R.string.oifiui_history_expire), ShadowToast.getTextOfLatestToast());
        assertTrue(OifiUiSDK.getInstance().isReceiving());
        // The flag is static, so it is cleared for later tests in the same JVM.
        OifiUiSDK.setKeepStart(false);
    }

    @Test
    public void titleBarsBuiltInCodeHaveOneLayoutAndShowTitlesGivenWithoutImages() {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app's CommonTopBar built from code alone must hold exactly one direct child.
        assertEquals(1, new com.miterix.supersonic.view.CommonTopBar(screen).getChildCount());
        // Only left and right texts are given, no images, and both text views must show them.
        com.miterix.ui.oifisdk.view.CommonTopBar bar = new com.miterix.ui.oifisdk.view.CommonTopBar(screen,
                Robolectric.buildAttributeSet().addAttribute(R.attr.oifiui_tittle_left, "Back")
                        .addAttribute(R.attr.oifiui_tittle_right, "Done").build());
        TextView left = bar.findViewById(R.id.left_txt);
        TextView right = bar.findViewById(R.id.right_txt);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals("Back", left.getText().toString());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("Done", right.getText().toString());
    }

    @Test
    public void colourScreenPaintsTheColourOrClosesOnABadOne() {
        // The intent OifiUiSDK.doByOifiUi builds for a heard colour (it starts it from the Application
        // the SDK was first set up with, which in a later test of this JVM is no longer the current one).
        OifiuiColorActivity colour = Robolectric.buildActivity(OifiuiColorActivity.class,
                new Intent(app, OifiuiColorActivity.class).putExtra("color", "#04c2ff")).setup().get();
        assertFalse(colour.isFinishing());
        // The six-digit value gains a full alpha byte, so the background is 0xff04c2ff.
        assertEquals(0xff04c2ff, ((ColorDrawable) colour.findViewById(R.id.rl_container).getBackground()).getColor());

        // A value with two digits is expected to be rejected: the screen closes at once and toasts
        // the invalid-colour message.
        OifiuiColorActivity bad = Robolectric.buildActivity(OifiuiColorActivity.class,
                new Intent(app, OifiuiColorActivity.class).putExtra("color", "#12")).setup().get();
        assertTrue(bad.isFinishing());
        assertEquals(app.getString(R.string.oifiui_invalid_color_value), ShadowToast.getTextOfLatestToast());
    }
}
