package com.miterix.supersonic;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.miterix.supersonic.activity.MainActivity;
import com.miterix.supersonic.bean.ThemeBean;
import com.miterix.supersonic.utils.CommonUtils;
import com.miterix.supersonic.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import standin.StandInServer;

import static com.miterix.supersonic.HistoryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server theme of a user id, fetched by MainActivity.setUserId. */
@RunWith(RobolectricTestRunner.class)
public class ServerThemeTest {
    private StandInServer server;
    private MainActivity main;

    @Before
    public void startAppAndServer() throws Exception {
        server = new StandInServer(0);
        SPUtils.putSPString("SERVER_URL", server.getBaseUrl());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static byte[] zipWithLogo() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("pictures/logo.png"));
            out.write(png.toByteArray());
        }
        return zip.toByteArray();
    }

    /** Sets the user id as a user-link QR does, and waits until the answer closed the loading dialog. */
    private void fetch(String userId) throws Exception {
        main.setUserId(userId);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    /**
     * The listen page's logo, once the main looper's clock moved on: a theme's logo path comes
     * 500 ms after its save, and Glide waits for a drawn frame.
     */
    private Drawable listenLogo() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return ((ImageView) main.findViewById(R.id.img_click)).getDrawable();
    }

    /** The chosen (default) skin's logo. */
    private static boolean isSkinLogo(Drawable logo) {
        return logo != null && shadowOf(logo).getCreatedFromResId() == R.mipmap.main_logo2;
    }

    @Test
    public void userThemeIsDownloadedUnzippedAndKeptAndNotDownloadedAgainWithSameMd5() throws Exception {
        byte[] zip = zipWithLogo();
        server.addTheme("u7", "Spring Fair", 3, zip);
        fetch("u7");
        waitFor(() -> CommonUtils.getTheme("u7") != null);

        ThemeBean theme = CommonUtils.getTheme("u7");
        assertEquals("u7", SPUtils.getSPString("THEME_USERID_SP", null));
        assertEquals("Spring Fair", theme.getTitle());
        assertEquals(3, theme.getThemeCode());
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(zip)),
                theme.getChangeMD5());
        File logo = new File(theme.getPath());
        assertTrue(logo.isFile() && logo.getPath().endsWith("pictures/logo.png"));

        // A download empties the theme folder first: a marker in it survives only if none happens.
        File marker = new File(logo.getParentFile().getParentFile(), "marker");
        assertTrue(marker.createNewFile());
        fetch("u7");
        Thread.sleep(500);
        assertTrue(marker.exists());
        assertEquals(theme, CommonUtils.getTheme("u7"));
    }

    @Test
    public void templateCodeZeroDownloadsNothingShowsSkinLogoAgainAndServerErrorOrMissingCodeReachesRequestError() throws Exception {
        server.addTheme("u7", "Spring Fair", 3, zipWithLogo());
        fetch("u7");
        waitFor(() -> {
            Drawable logo = listenLogo();
            return logo instanceof BitmapDrawable && !isSkinLogo(logo); // Glide's picture
        });

        // The next user's theme has no logo: the skin's logo comes back, not the last user's.
        server.addTheme("u0", "Not shown", 0, zipWithLogo());
        fetch("u0");
        waitFor(() -> isSkinLogo(listenLogo()));
        assertEquals(main.getString(R.string.app_name), CommonUtils.getTheme("u0").getTitle());
        assertEquals(0, CommonUtils.getTheme("u0").getThemeCode());
        assertFalse(new File(main.getFilesDir(), "theme/u0").exists());

        ShadowLog.clear();
        fetch("nobody"); // the server has no theme for this id: 404
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.equals("theme request error")));

        // An answer without a template code is no theme either, and keeps nothing.
        ShadowLog.clear();
        server.addTheme("u9", "No code", null, zipWithLogo());
        fetch("u9");
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.equals("theme request error")));
        assertNull(CommonUtils.getTheme("u9"));
    }
}
