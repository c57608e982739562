package com.miterix.supersonic.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.miterix.supersonic.SuperSonicApplication;
import com.miterix.supersonic.bean.ThemeBean;
import com.miterix.supersonic.network.APIRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * App-wide helpers over the application context: resources, toasts, the stored server theme and
 * the checks applied to scanned QR content.
 */
public class CommonUtils {

    private static final Gson GSON = new Gson();

    /**
     * The ThemeBean of each user id is kept as JSON in SP under this prefix plus the id.
     */
    private static final String THEME_SP_PREFIX = "THEME_BEAN_";

    /**
     * This app's package name; an install or store link naming it is this app's own link.
     */
    private static final String APP_PACKAGE = "com.miterix.supersonic";

    public static Context getContext() {
        return SuperSonicApplication.getApp();
    }

    public static Gson getGson() {
        return GSON;
    }

    public static int getResColor(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    public static String getResString(int stringRes) {
        return getContext().getString(stringRes);
    }

    public static void showShortToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(int stringRes) {
        Toast.makeText(getContext(), stringRes, Toast.LENGTH_SHORT).show();
    }

    public static boolean checkAppInstalled(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The stored theme of this user, or null when the id is null or nothing is stored.
     */
    public static ThemeBean getTheme(String userId) {
        if (userId == null) {
            return null;
        }
        String json = SPUtils.getSPString(THEME_SP_PREFIX + userId, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, ThemeBean.class);
    }

    public static void saveTheme(ThemeBean theme, String userId) {
        SPUtils.putSPString(THEME_SP_PREFIX + userId, GSON.toJson(theme));
    }

    /**
     * The user's theme zip on the theme server.
     */
    public static String getThemeRequestUrl(String userId) {
        return APIRequest.getServerUrl() + "theme/" + userId + ".zip";
    }

    public static boolean isHttpUrl(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    /**
     * True for content that belongs to WeChat (its own schemes, pay codes and weixin.qq.com /
     * wechat.com links), which the scanner neither opens nor shows.
     */
    public static boolean isOpenWechat(String content) {
        if (content == null) {
            return false;
        }
        String s = content.trim().toLowerCase();
        return s.startsWith("weixin://") || s.startsWith("wxp://")
                || s.matches("^https?://([a-z0-9-]+\\.)*(weixin\\.qq\\.com|wechat\\.com)(/.*)?$");
    }

    /**
     * True for a download or store link of this app itself, which names its package.
     */
    public static boolean isInstallThisApp(String content) {
        return content != null && content.contains(APP_PACKAGE);
    }

    /**
     * The file path behind a file:// or content:// uri. A content uri without a file path is
     * copied into the cache folder first. Null when there is nothing to read.
     */
    public static String getRealFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        ContentResolver resolver = getContext().getContentResolver();
        String path = null;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.ImageColumns.DATA},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) {
                    path = cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            path = null;
        }
        if (path != null && new File(path).canRead()) {
            return path;
        }
        File copy = new File(getContext().getCacheDir(), "album_qr_image");
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return copy.getAbsolutePath();
    }
}
