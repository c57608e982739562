/*
 * Shows a per-user theme and keeps it in step with the server. The constructor reads the stored
 * user id from THEME_USERID_SP and, if a cached theme with a non-default code exists, passes its
 * code and logo path to the listener at once. initThemeApi asks the server about the theme package
 * for that id. From the response headers it either downloads and unzips a new package, stores a
 * default theme, or reuses the cached logo. Each new ThemeBean is saved through
 * CommonUtils.saveTheme. Its path is read back and given to the listener 500 ms later.
 */
package com.miterix.supersonic.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.miterix.supersonic.R;
import com.miterix.supersonic.SuperSonicApplication;
import com.miterix.supersonic.bean.ThemeBean;
import com.miterix.supersonic.network.APIRequest;
import com.miterix.supersonic.view.DialogLoading;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThemePresenter {
    private static final String TAG = "ThemePresenter";
    private Activity mActivity;
    private ThemeListener listener;
    private String userID = null;
    /**
     * Code 0 means the default theme: it is never downloaded and is not pushed to the listener at
     * startup.
     */
    final private int DEFAULT_TYPE_CODE = 0;

    public ThemePresenter(Activity activity, ThemeListener listener) {
        this.mActivity = activity;
        userID = SPUtils.getSPString("THEME_USERID_SP", null);
        this.listener = listener;
        initDefaultTheme();
        Logger.d("初始化获取到的 userId  = " + userID, "xxx");
    }

    private void initDefaultTheme() {
        // The cached theme is looked up again for each use; a listener is told only about a
        // non-default code.
        if (CommonUtils.getTheme(userID) != null && listener != null && CommonUtils.getTheme(userID).getThemeCode() != DEFAULT_TYPE_CODE) {
            listener.setThemeCode(CommonUtils.getTheme(userID).getThemeCode());
            listener.setPathToImv(CommonUtils.getTheme(userID).getPath(), false);
            listener.isHasCache();
        }
    }

    boolean isDebug = false;

    public void initThemeApi() {
        // With no user id no request is made, so no listener callback fires and the loading dialog
        // is not cancelled here.
        if (userID != null) {
            Logger.d(">> theme api请求前 userId = " + userID, "xxx");
            APIRequest.getThemeZip(userID, new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // A response without a template code is no theme, and goes the error way.
                    if (response.code() == 200 && response.headers().get("x-oss-meta-templatecode") != null) {
                        Log.d("theme", response.headers().toString());
                        final String title = response.headers().get("x-oss-meta-title");
                        final String code = response.headers().get("x-oss-meta-templatecode");
                        final String newMd5 = response.headers().get("Content-MD5");
                        long contentLength = Long.valueOf(response.headers().get("Content-Length"));
                        Logger.d("<< theme api请求后 userId = " + userID, "xxx");
                        final ThemeBean theme = CommonUtils.getTheme(userID);
                        // The listener gets the trimmed, parsed code before any download decision.
                        listener.setThemeCode(Integer.valueOf(code.trim()));
                        // A download or re-save is needed when there is no cached theme, no stored
                        // MD5, a different MD5 or no stored path. For example, cached "A" against
                        // header "B" fetches again.
                        if (theme == null || theme.getChangeMD5() == null || !theme.getChangeMD5().equals(newMd5) || theme.getPath() == null) {// 资源包的MD5已变化或本地没有缓存，需要重新下载
                            // A default code is not downloaded; it stores a bean with an empty
                            // title and path, and only when the MD5 header is present.
                            if (Integer.valueOf(code.trim()) != DEFAULT_TYPE_CODE) {
                                DownLoadResTask downLoadResTask = new DownLoadResTask(SuperSonicApplication.getApp(), CommonUtils.getThemeRequestUrl(userID), new DownLoadResTask.DownLoadListener() {
                                    @Override
                                    public void onFinish(String unzipPath) {
                                        Log.d(TAG, "ondownloadFinish: " + unzipPath);
                                        Logger.d("更新资源包, unzipPath = " + unzipPath +
                                                "\ntitle = " + title + "\nlastMD5 = " + newMd5, "xxx");

                                        final String logoPath = unzipPath + "/pictures/logo.png";// 这个string是图片储存的地址
                                        // With a logo, the bean is saved only when the title and
                                        // MD5 headers exist. Without a logo, the MD5 is stored as
                                        // the text "null" with a null path, so a later response no
                                        // longer matches the cache and is fetched again.
                                        if (new File(logoPath).exists()) {
                                            if (title != null && newMd5 != null) {
                                                ThemeBean bean = new ThemeBean(title, Integer.valueOf(code.trim()), newMd5, logoPath);
                                                initThemeBean(bean, true);
                                            }
                                        } else {
                                            ThemeBean bean = new ThemeBean(title, Integer.valueOf(code), "null", null);
                                            initThemeBean(bean, true);
                                        }
                                    }
                                });
                                downLoadResTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                if (newMd5 != null) {
                                    ThemeBean bean = new ThemeBean("", Integer.valueOf(code.trim()), newMd5, "");
                                    initThemeBean(bean, true);
                                }
                            }
                        } else {// MD5 未变，沿用本地已有的 logo
                            Logger.d("得到原的的logo路径 : " + theme.getPath(), "xxx");
                            // With an unchanged MD5, a body over 1024 bytes just shows the cached
                            // logo. A smaller one saves a new bean with the header title and code
                            // but the cached path; for example, a Content-Length of 800 saves
                            // again.
                            if (contentLength > 1024) {
                                if (listener != null) {
                                    listener.setPathToImv(theme.getPath(), false);
                                }
                            } else {
                                ThemeBean bean = new ThemeBean(title, Integer.valueOf(code.trim()), newMd5, theme.getPath());
                                initThemeBean(bean, true);
                            }
                        }

                        Log.d(TAG, "onResponse: title=" + title + ";code=" + code+";lasttimeMD5 "+newMd5);
                    } else {
                        if (listener != null) {
                            listener.requestError();
                        }
                    }
                    // The loading dialog is cancelled on every response. A failure cancels it too,
                    // and calls requestError as well.
                    DialogLoading.cancelDialog();
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    DialogLoading.cancelDialog();
                    if (listener != null) {
                        listener.requestError();
                    }
                }
            });
        }
    }

    /**
     * An empty title becomes the app name before saving. The path given to the listener is read
     * back from storage 500 ms later, not taken from the bean.
     */
    private void initThemeBean(ThemeBean bean, boolean isNew) {
        if (TextUtils.isEmpty(bean.getTitle())) {
            bean.setTitle(CommonUtils.getResString(R.string.app_name));
        }

        CommonUtils.saveTheme(bean, userID);
        if (listener != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.setPathToImv(CommonUtils.getTheme(userID).getPath(), isNew);
                }
            }, 500);
        }
    }

    public String getUserID() {
        return userID;
    }

    /**
     * Only changes the field; the new id is not stored and no theme is loaded until initThemeApi
     * is called.
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * setPathToImv gets isNew false for a cached logo and true after a bean is saved; isHasCache
     * fires only from the constructor's cache check.
     */
    public interface ThemeListener {
        void setPathToImv(String path, boolean isNew);

        void requestError();

        void setThemeCode(int typeCode);

        void isHasCache();
    }
}
