/*
 * Static helpers for UI and network code. The device-id methods delegate to OifiuiDeviceIdGetter
 * with the context from OifiUiSDK, while the other methods take their context as a parameter.
 * isGuajiangUrl chains the others: getUrlQueryMapFrom pulls the query parameters, the options
 * value is URL-decoded twice, and getMapFromJson turns it into a map whose surprise entry is
 * checked. Failures are caught and logged, and an empty map or false is returned instead.
 */
package com.miterix.ui.oifisdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.miterix.ui.oifisdk.OifiUiSDK;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class OifiuiCommonUtil {


    public static String getDeviceId() {
        return OifiuiDeviceIdGetter.getDeviceId(OifiUiSDK.getContext());
    }

    public static String readDeviceId() {
        return OifiuiDeviceIdGetter.readDeviceID(OifiUiSDK.getContext());
    }

    public static void saveDeivceId(String deviceId) {
        OifiuiDeviceIdGetter.saveDeviceID(deviceId, OifiUiSDK.getContext());
    }

    public static void hideInput(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the soft keyboard for the window that v is attached to; if there is no input
            // method service, nothing happens.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static int dip2px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dip at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dip * density + 0.5f);
    }



    public static void removeCookie(Context context) {
        // createInstance must run before CookieSyncManager.getInstance. sync then flushes the
        // removal of all cookies.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }


    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            // Returns 0 when the window service is unavailable; getScreenHeight does the same.
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm );
        return  dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 将URL中的query字段解析成Map
     */
    public static Map<String, String> getUrlQueryMapFrom(final String oriUrl) {
        Map<String, String> map = new HashMap<>();
        try {
            URL url = new URL(oriUrl);
            String query = url.getQuery();
            if (!TextUtils.isEmpty(query)) {
                String[] pairs = query.split("&");
                for (String item : pairs) {
                    String[] keyValue = item.split("=");
                    if (keyValue.length == 2) {
                        map.put(keyValue[0], keyValue[1]);
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * 判断URL参数 __soundbusoptions__ 中 surprise 是否为 true
     */
    public static boolean isGuajiangUrl(String oriUrl) {
        // Only strings starting with "http" in any case are checked, which covers http and https.
        if (TextUtils.isEmpty(oriUrl) || !oriUrl.toLowerCase().startsWith("http")) {
            return false;
        }

        Map<String, String> params = getUrlQueryMapFrom(oriUrl);
        String options = params.get("__soundbusoptions__");
        if (!TextUtils.isEmpty(options)) {
            try {
                // The options value is decoded twice because it is encoded twice: "%257B" becomes
                // "%7B" and then "{".
                String keyString = URLDecoder.decode(options, "UTF-8");
                //去掉底层JsonObject的转义符
                keyString = URLDecoder.decode(keyString, "UTF-8");
                Map<String, String> map = getMapFromJson(keyString);
                String surprise = map.get("surprise");
                // The check is case-insensitive, so a JSON boolean true, turned into "true" by
                // toString, also matches.
                if ("true".equalsIgnoreCase(surprise)) {
                    return true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return false;
    }


    /**
     * 将json 字符串转化成 Map<String, String>
     */
    public static Map<String, String> getMapFromJson(String jsonString) {
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(jsonString)) {
            return map;
        }

        try {
            JSONObject jsonKeyValue = new JSONObject(jsonString);
            Iterator<String> keyIter = jsonKeyValue.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                Object value = jsonKeyValue.get(key);
                // A JSON null is JSONObject.NULL, not Java null, so it is stored as the string
                // "null".
                if (value == null) {
                    map.put(key, "");
                } else {
                    map.put(key, value.toString());
                }
            }
        } catch (Exception e) {
            // Invalid JSON fails in the constructor, so an empty map is returned.
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 检测网络是否连接
     *
     * @param context 上下文
     * @return 是否连接 true 已连接 false 断开了
     */
    public static boolean isNetWorkConnected(Context context) {
        // A null context counts as not connected.
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            // Any exception, such as a missing network-state permission, is reported as connected.
            return true;
        }
    }
}
