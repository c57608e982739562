package com.miterix.ui.oifisdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ADIntentUtils {

    private static final String TAG = "IntentUtils";

    // 跳转是否成功
    public interface WebviewJumpLister {
        public void isJump(boolean flag);
    }

    /**
     * These URLs are left to the WebView: http, https, ftp and file URLs; inline, data, about and
     * javascript schemes; and any string with a ':' somewhere before an '@', such as
     * "user:pw@host".
     */
    private static final Pattern ACCEPTED_URI_SCHEME = Pattern.compile(
            "(?i)((?:http|https|ftp|file)://|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");

    private WebviewJumpLister isJumpListener;

    private Activity mActivity = null;

    public ADIntentUtils(Activity activity) {
        this.mActivity = activity;
    }

    public void setIsJumpListener(WebviewJumpLister isJumpListener) {
        this.isJumpListener = isJumpListener;
    }

    public boolean shouldOverrideUrlLoadingByApp(String url, boolean interceptIfUnhandled) {

        return shouldOverrideUrlLoadingByAppInternal(url, interceptIfUnhandled);
    }

    /**
     * @param url 将要跳转到的Uri
     * @return false :URI 是 http、https、javascript .. 等合法地址，将该URI 交给 Webview 处理
     * true :URI 已由 App 处理（或按参数 interceptIfUnhandled 拦截）
     */
    private boolean shouldOverrideUrlLoadingByAppInternal(String url, boolean interceptIfUnhandled) {
        if (isAcceptedScheme(url)) {
            if (null != isJumpListener) isJumpListener.isJump(false);
            return false;
        }

        Intent intent;
        try {
            // An "intent:" URL carries the app's package, which the market fallback needs; any
            // other URL becomes a plain VIEW intent.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (Exception e) {
            Log.e(TAG, "URISyntaxException: " + e.getLocalizedMessage());
            if (null != isJumpListener) isJumpListener.isJump(false);
            // If the URL cannot be parsed, the caller's flag interceptIfUnhandled decides whether
            // the URL counts as handled.
            return interceptIfUnhandled;
        }
        // 打开新的Activity的时候，默认将原Activity finish掉
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
        PackageManager pm = mActivity.getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, 0);
        if (info == null) {
            // 不存在这样一个 Activity 处理该Intent
            if (null != isJumpListener) isJumpListener.isJump(false);

            // 无法启动App时，尝试去启动应用市场去下载该app
            boolean success = tryHandleByMarket(intent);
            // When no activity resolves, this returns true if the market opened, and otherwise
            // returns interceptIfUnhandled.
            return success || interceptIfUnhandled;
        }

        boolean result;
        try {
            mActivity.startActivity(intent);
            // The current activity is closed only after startActivity returned without throwing.
            mActivity.finish();
            if (null != isJumpListener) isJumpListener.isJump(true);
            result = true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
            if (null != isJumpListener) isJumpListener.isJump(false);
            result = interceptIfUnhandled;
        }

        return result;
    }

    /**
     * 尝试打开应用市场以下载 intent 要启动的App
     * 并关闭当前页面
     */
    private boolean tryHandleByMarket(Intent intent) {
        String packageNameWantToStart = intent.getPackage();
        // Without a package name there is nothing to look up in the market.
        if (packageNameWantToStart == null) {
           if (null != isJumpListener) isJumpListener.isJump(false);
            return false;
        }

        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNameWantToStart));
        boolean result;
        try {
            mActivity.startActivity(marketIntent);
            mActivity.finish();
            if (null != isJumpListener)
            isJumpListener.isJump(true);
            result = true;
        } catch (ActivityNotFoundException e) {
            // 手机中没有 应用市场（可能是定制机）
            Log.e(TAG, "tryHandleByMarket ActivityNotFoundException: " + e.getLocalizedMessage());
            if (null != isJumpListener) isJumpListener.isJump(false);
            result = false;
        }

        return result;
    }

    /**
     * 判断URL 是否是以 http、https、javascript 这样开头的URL地址
     *
     * @param uri URI 地址
     * @return true：合法、 false：不合法
     */
    public boolean isAcceptedScheme(String uri) {
        // Null and empty strings are not accepted, so they go on to intent handling.
        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        // RFC 2396 把 Scheme 当作大小写不敏感的匹配
        uri = uri.toLowerCase();
        Matcher m = ACCEPTED_URI_SCHEME.matcher(uri);
        if (m.matches()) {
            return true;
        }
        return false;
    }
}
