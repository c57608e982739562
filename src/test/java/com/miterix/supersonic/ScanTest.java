/*
 * Drives the scan page with QR pictures made by ZXing's QRCodeWriter as ARGB pixels. They are fed
 * to the camera through CameraManager.setScene, or to the album picker as a PNG written to the
 * cache dir. startScanPage launches the app, resets flash and zoom, and places the picture in
 * front of the camera. It then switches to the QR page, lets one second of looper time pass, and
 * removes the picture. The tests check the opened web view and its per-user history rows, the
 * dialog for plain text, the flash and animation buttons, and the album path's user id and no-code
 * toast.
 */
package com.miterix.supersonic;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.miterix.supersonic.activity.MainActivity;
import com.miterix.supersonic.activity.WebViewActivity;
import com.miterix.supersonic.utils.SPUtils;
import com.miterix.ui.oifisdk.OifiUiSDK;
import com.miterix.ui.oifisdk.database.DbHelper;
import com.miterix.ui.oifisdk.database.HistoryBean;
import com.zbar.lib.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning QR codes on the scan page, from the camera and from an album picture. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /** Starts the app and goes to the scan page with the given picture in front of the camera. */
    private static MainActivity startScanPage(int[] scene, int side) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage("com.miterix.supersonic")).setup().get();
        // Flash off and zoom 0 give the flash toggle checks a known starting state.
        CameraManager.get().setFlash(false);
        CameraManager.get().setZoom(0);
        // A null scene leaves nothing in front of the camera; otherwise scene must hold side*side
        // pixels for the side x side ARGB bitmap.
        CameraManager.get().setScene(scene == null ? null : Bitmap.createBitmap(scene, side, side, Bitmap.Config.ARGB_8888));
        activity.setVpSelect(MainActivity.FRAGMENT_QR);
        // One second of looper time lets a camera frame be decoded while the picture is there;
        // clearing it afterwards leaves later frames without a picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CameraManager.get().setScene(null);
        return activity;
    }

    /** The QR code of text, as pixels of a side x side picture with a white margin. */
    private static int[] qr(String text, int side) throws Exception {
        // Returns a side x side matrix that includes ZXing's default quiet-zone margin.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int[] px = new int[side * side];
        for (int i = 0; i < px.length; i++) {
            // Row-major: index i is x = i % side, y = i / side, so with side 300, i = 301 is (1,
            // 1); set modules become opaque black, the rest opaque white.
            px[i] = m.get(i % side, i / side) ? 0xFF000000 : 0xFFFFFFFF;
        }
        return px;
    }

    @Test
    public void webLinkQrOpensQrPageThatSavesReadHistoryOnBack() throws Exception {
        String url = "https://example.org/scan-test-page";
        MainActivity activity = startScanPage(qr(url, 300), 300);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("url"));
        // A URL code opens WebViewActivity tagged with the QR code type.
        assertEquals(WebViewActivity.getTYPE_QRCODE(), started.getStringExtra("type"));

        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, started).setup();
        // Back finishes the web view; the history row is looked up only after the full lifecycle
        // has run.
        web.get().onBackPressed();
        assertTrue(web.get().isFinishing());
        web.pause().stop().destroy();
        HistoryBean saved = DbHelper.INSTANCE.queryHistory(DbHelper.INSTANCE.getHashValue(url), OifiUiSDK.getUserId());
        assertEquals(url, saved.getContent());
        // Saved as read, with status 1.
        assertEquals(1, saved.getStatus());

        // Another user who scans the same link gets a row of their own; the first one's stays.
        String first = OifiUiSDK.getUserId();
        OifiUiSDK.setUserId("another-user");
        // The same started intent opens a second web view while the other user is set.
        ActivityController<WebViewActivity> again = Robolectric.buildActivity(WebViewActivity.class, started).setup();
        again.get().onBackPressed();
        again.pause().stop().destroy();
        // Both rows share the URL's hash and are told apart by user id.
        assertEquals(url, DbHelper.INSTANCE.queryHistory(DbHelper.INSTANCE.getHashValue(url), "another-user").getContent());
        OifiUiSDK.setUserId(first);
        assertEquals(url, DbHelper.INSTANCE.queryHistory(DbHelper.INSTANCE.getHashValue(url), first).getContent());
    }

    @Test
    public void textQrShowsTipDialogAndButtonsWork() throws Exception {
        MainActivity activity = startScanPage(qr("hello scan", 300), 300);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Plain text is shown as the message of a dialog.
        assertEquals("hello scan", message.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Each click on the light icon toggles CameraManager's flash.
        activity.findViewById(R.id.img_light).performClick();
        assertTrue(CameraManager.get().getFlash());
        activity.findViewById(R.id.img_light).performClick();
        assertFalse(CameraManager.get().getFlash());

        // btn_anim switches the ViewPager to the animation page once the looper has run.
        activity.findViewById(R.id.btn_anim).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.FRAGMENT_ANIM, ((ViewPager) activity.findViewById(R.id.vp_main)).getCurrentItem());
    }

    @Test
    public void albumPictureIsDecodedOrToldItHasNoCode() throws Exception {
        // No picture before the camera, so only the album pictures carry codes.
        MainActivity activity = startScanPage(null, 0);

        // A picture holding a user link: the app takes the user id.
        pickFromAlbum(activity, qr("http://t.qrlink.example/s/u42", 300), "qr.png");
        // Up to 100 polls of about 100 ms each while the picked picture is decoded and the user id
        // stored.
        for (int i = 0; i < 100 && SPUtils.getSPString("THEME_USERID_SP", null) == null; i++) {
            idleAndWait();
        }
        // "u42" is the last path segment of the /s/ link.
        assertEquals("u42", SPUtils.getSPString("THEME_USERID_SP", null));

        // A picture with no code: the "no QR" toast.
        String noQr = activity.getString(R.string.noqr);
        // A zero-filled array becomes a uniformly black RGB picture, which holds no code.
        pickFromAlbum(activity, new int[300 * 300], "blank.png");
        for (int i = 0; i < 100 && !ShadowToast.showedToast(noQr); i++) {
            idleAndWait();
        }
        assertTrue(ShadowToast.showedToast(noQr));
    }

    /** Taps "my album" and answers the picker with a PNG of the given pixels. */
    private static void pickFromAlbum(MainActivity activity, int[] px, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the double-click guard
        activity.findViewById(R.id.tv_myalbum).performClick();
        // The tap starts an ACTION_PICK request for a result; that request is answered below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(activity.getCacheDir(), name);
        // TYPE_INT_RGB drops the alpha byte; px must hold 300*300 values in the same row-major
        // order qr produces.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 300, 300, px, 0, 300);
        // ImageIO.write returns false when no writer handles the format.
        assertTrue(ImageIO.write(image, "png", picture));
        // Answers the pick with RESULT_OK and a file Uri pointing at the written picture.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /**
     * One idle plus 100 ms of real time, so both main-looper posts and background decoding move
     * forward.
     */
    private static void idleAndWait() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
    }
}
