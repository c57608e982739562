/*
 * Wraps a sound-code receiving SDK in one process-wide instance that initializes it once, starts
 * and stops listening, checks each second that recording is still alive, and routes each decoded
 * result to the database, to registered callbacks and optionally to built-in pages. init stores
 * the pid, pkey and application, then doInitSdk requests SoundSdk.init; if the device was offline
 * when that request was made and it fails, a connectivity receiver waits for a network and calls
 * doInitSdk again. Results come in through onReceive and pass through handleSoundAns, which may
 * stop listening and then saves and forwards them via ReceiveCallbackManager. doByOifiUi can then
 * open a page for url, file or color content. Static flags set by the host (enableContentUi,
 * enableColorUi, keep-start, user id, UI type) are read by these calls, so they apply to the whole
 * process.
 */
package com.miterix.ui.oifisdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.miterix.swsdk.SoundSdk;
import com.miterix.swsdk.bean.SoundData;
import com.miterix.swsdk.callback.OnInitListener;
import com.miterix.swsdk.config.SoundSdkParams;
import com.miterix.ui.oifisdk.activity.OifiHistoryActivity;
import com.miterix.ui.oifisdk.activity.OifiuiColorActivity;
import com.miterix.ui.oifisdk.activity.OifiuiShowLocalImgActivity;
import com.miterix.ui.oifisdk.activity.OifiuiWebviewActivity;
import com.miterix.ui.oifisdk.callback.IReceiveCallback;
import com.miterix.ui.oifisdk.callback.ReceiveCallbackManager;
import com.miterix.ui.oifisdk.config.OifiuiConstants;
import com.miterix.ui.oifisdk.database.DbHelper;
import com.miterix.ui.oifisdk.utils.Logger;
import com.miterix.ui.oifisdk.utils.OifiuiCommonUtil;

/**
 * Oifi Ui SDK主入口
 */
public class OifiUiSDK implements SoundSdk.onSoundListener {
    private static final String TAG = "ReceiveSonicHelper";

    public static String currentAddress = "";
    public static boolean keepInBackground = false;
    /**
     * Copy of the keep-start setting, taken at each user start and at each stop; an internal start
     * (fromUser false) refuses to run unless this copy or the current keep-start is true.
     */
    private static boolean autoRestartReceive = false;
    public static boolean enableContentUi = false;
    public static boolean enableColorUi = false;

    /**
     * Created eagerly when the class loads, so the constructor and the no-arg Handler below run on
     * whichever thread first touches this class; that thread needs a Looper, or the Handler
     * constructor throws.
     */
    private static OifiUiSDK INSTANCE = new OifiUiSDK();
    private static Application sApplication;


    private SoundSdk mSoundSdk;

    private boolean mIsReceiving = false;
    private boolean mIsUpdateResFinish = false; //首次更新完资源的标记

    // sdk重新初始化
    private OnInitListener mUserInitCallback; // 用户传进来的 init
    /**
     * A non-empty mPid marks a completed init call; init rejects any later call once it is set.
     */
    private String mPid, mPkey; //记录init时的  pid pkey
    private IntentFilter mNetworkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    /**
     * Unregisters itself before retrying, so later connectivity broadcasts don't start more inits.
     * Because the network is connected at that moment, doInitSdk computes reInitNecessary as
     * false, and a failure on this retry does not register the receiver again.
     */
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // CONNECTIVITY_ACTION is also sent when the network drops, so the connected check
            // keeps the retry from running while still offline.
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && OifiuiCommonUtil.isNetWorkConnected(sApplication)) {
                if (sApplication != null) {
                    sApplication.unregisterReceiver(mNetworkReceiver);
                }
                //连上网后在初始化
                doInitSdk();
            }
        }
    };

    private static boolean sRedirectFileSonicToWebviewActivity = false;
    private static String mUserId = "";
    private static int sUIType = OifiuiConstants.EXTRA_UI_TYPE_SDSM;
    /**
     * Default page classes, replaceable through the setters. The webview and image getters fall
     * back to their defaults when set to null; the history getter returns whatever was set,
     * including null.
     */
    private Class targetHistoryAct = OifiHistoryActivity.class;
    private Class targetWebviewAct = OifiuiWebviewActivity.class;
    private Class targetImageAct = OifiuiShowLocalImgActivity.class;

    private Handler mHandler = new Handler();

    public static OifiUiSDK getInstance() {
        return INSTANCE;
    }

    private OifiUiSDK() {
        mSoundSdk = SoundSdk.getInstance();
    }

    /**
     * 初始化sdk
     *
     * @param application 不可为null
     * @param pid
     * @param pkey
     */
    public static void initSdk(Application application, String pid, String pkey, OnInitListener callback) {
        getInstance().init(application, pid, pkey, callback);
    }

    public void init(Application context, String pid, String pkey, OnInitListener callback) {

        // Reports -3 to the callback, without touching any state, for a null application, an empty
        // pid or pkey, or a repeated init.
        if (context == null || TextUtils.isEmpty(pkey) || TextUtils.isEmpty(pid) || !TextUtils.isEmpty(mPid)) {
            Log.e(TAG, "oifiui sdk 初始化参数无效或已初始化过无需重新初始化");
            if (callback != null) {
                callback.onFinish(-3);
            }
            return;
        }

        mPid = pid;
        mPkey = pkey;
        sApplication = context;
        mUserInitCallback = callback;

        //sdk初始化
        doInitSdk();

        //初始化DBHelper
        DbHelper.INSTANCE.init(sApplication);

        //注册Activity生命周期回调
        sApplication.registerActivityLifecycleCallbacks(ReceiveCallbackManager.INSTANCE);

        // The sound listener is attached after the init request, so every later result and
        // resource update comes to onReceive and onUpdateResFinish here.
        mSoundSdk.setSoundListener(this);
    }

    private int doInitSdk() {

        // Returns -3 when init has not stored its arguments yet. A return of 0 only means the
        // request was made; the real result code arrives later in onFinish.
        if (sApplication == null || TextUtils.isEmpty(mPid) || TextUtils.isEmpty(mPkey)) {
            return -3;
        }

        // Connectivity is sampled before the request. Example: offline now, and onFinish gets a
        // non-zero code, so the receiver is registered and waits for a network; online now and the
        // request fails, so no retry is scheduled.
        boolean reInitNecessary = !OifiuiCommonUtil.isNetWorkConnected(sApplication);

        SoundSdk.init(sApplication, mPid, mPkey, new OnInitListener() {
            @Override
            public void onFinish(int code) {
                Logger.d("doInitSdk " + reInitNecessary + " ,resultCode =" + code, TAG);
                // 初始化失败 且 reInitNecessary = 是因为网络原因导致初始化失败
                if (code != 0 && reInitNecessary) {
                    reInitIfPossible();
                }

                // Also set to true later by onUpdateResFinish, so a failed init can still end with
                // resources marked as ready.
                mIsUpdateResFinish = code == 0;
                if (mUserInitCallback != null) {
                    // Called after every init attempt, including a network retry, so the host may
                    // see a failure code first and then a later 0.
                    mUserInitCallback.onFinish(code);
                }
            }
        });

        return 0;
    }

    private void reInitIfPossible() {
        if (sApplication != null) {
            sApplication.registerReceiver(mNetworkReceiver, mNetworkFilter);
        }
    }

    public static Application getContext() {
        return sApplication;
    }

    /**
     * 支持自定义历史记录页面
     *
     * @param targetHistoryAct activity 的class
     * @param <T> 必须继承activity
     */
    public <T extends Activity> void setHistoryActivityClass(Class<T> targetHistoryAct) {
        this.targetHistoryAct = targetHistoryAct;
    }

    public Class getTargetHistoryAct() {
        return this.targetHistoryAct;
    }

    /**
     * 支持自定义webview容器
     *
     * @param targetWebviewAct 传activity的class
     * @param <T> 必须继承activity
     */
    public <T extends Activity> void setWebViewActivityClass(Class<T> targetWebviewAct) {
        this.targetWebviewAct = targetWebviewAct;
    }

    public Class getTargetWebviewAct() {
        // Lazily restores the default when a caller passed null to the setter.
        if (targetWebviewAct == null) {
            targetWebviewAct = OifiuiWebviewActivity.class;
        }
        return targetWebviewAct;
    }

    /**
     * 支持自定义图片容器
     *
     * @param targetImageAct 传activity的class
     * @param <T> 必须继承activity
     */
    public <T extends Activity> void setImageActivityClass(Class<T> targetImageAct) {
        this.targetImageAct = targetImageAct;
    }

    public Class getTargetImageAct() {
        if (targetImageAct == null) {
            targetImageAct = OifiuiShowLocalImgActivity.class;
        }
        return targetImageAct;
    }

    /**
     * 开始识别声码
     *
     * @return
     */
    public int startReceiveSonic() {
        return startReceiveSonic(true);
    }

    /**
     * 开始识别声码
     *
     * @param fromUser boolean
     * @return {@link SoundSdk#start()}
     */

    public int startReceiveSonic(boolean fromUser) {
        Logger.d("startReceiveSonic fromUser: " + fromUser + " , autoRestartReceive = " + autoRestartReceive + " , " + mSoundSdk, TAG);

        // A user start saves the keep-start setting; an internal start (fromUser false) returns -3
        // without touching the SDK when neither the saved copy nor the current setting allows it.
        if (fromUser) {
            //用户调用，记录当前的keepStart设置
            autoRestartReceive = SoundSdk.params.isKeepStart();
        } else {
            //autoRestartReceive 与 keepStart 都为false的时候，不调用start
            if (!autoRestartReceive && !SoundSdk.params.isKeepStart()) {
                return -3;
            }
        }

        int result = mSoundSdk.start();

        if (result == 0) {
            // Only a result of 0 marks receiving and arms the watchdog. onStartReceive is sent
            // only for user starts, while onStopReceive is sent for every successful stop.
            mIsReceiving = true;
            monitorRecordingState();

            if (fromUser) {
                ReceiveCallbackManager.INSTANCE.onStartReceive();
            }

        }

        Logger.d("startReceiveSonic result: " + result, TAG);


        return result;
    }

    /**
     * add SDK_RECORDING_ERROR 且每秒检测一次
     */
    private Runnable monitorRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs about once per second while armed; it reposts itself on every run, so it keeps
            // going until stopReceiveSonic removes it.
            long lastTime = mSoundSdk.getLastRecordingTime();
            // A timestamp of ten or fewer digits is taken as seconds and scaled to milliseconds,
            // since a millisecond epoch value has thirteen digits. A value of 0 stays 0, which
            // makes the gap huge.
            if (("" + lastTime).length() <= 10) {
                lastTime = lastTime * 1000;
            }
            long sinceLastRecordingMs = System.currentTimeMillis() - lastTime;
            // Fires only while marked receiving, after 2000 ms or more with no recorded audio, and
            // when the SDK is not busy resolving. It builds a SoundData with the
            // SDK_RECORDING_ERROR code and sends it through the same handling path as real
            // results.
            if (mIsReceiving && sinceLastRecordingMs >= 2000 && !mSoundSdk.isResolving()) {
                Logger.d("检测到未在录音,停止接收声码,请检查麦克风使用情况 " + sinceLastRecordingMs + " " + lastTime);
                SoundData data = new SoundData();
                data.setErrCode("SDK_RECORDING_ERROR");
                handleSoundAns(data.toJson(), data);
            }
            monitorRecordingState();
        }
    };

    private void monitorRecordingState() {
        // Removing the pending run before posting keeps at most one run queued, so repeated starts
        // don't stack timers.
        mHandler.removeCallbacks(monitorRecordingRunnable);
        mHandler.postDelayed(monitorRecordingRunnable, 1000);
    }

    /**
     * 停止识别声码
     *
     * @return {@link SoundSdk#stop()}
     */
    public int stopReceiveSonic() {
        return stopReceiveSonic(true);
    }

    /**
     * 停止识别声码
     *
     * @param fromUser 是否业务层调用
     * @return
     */
    public int stopReceiveSonic(boolean fromUser) {
        // The watchdog is cancelled before the SDK stops, and the keep-start setting is copied so
        // that a later internal start can decide whether to restart.
        mHandler.removeCallbacks(monitorRecordingRunnable);
        autoRestartReceive = SoundSdk.params.isKeepStart();
        int result = mSoundSdk.stop();

        if (result == 0) {
            mIsReceiving = false;
            ReceiveCallbackManager.INSTANCE.onStopReceive();
        }
        Logger.d("stopReceiveSonic result: " + result + "  keepStart = " + SoundSdk.params.isKeepStart(), TAG);

        return result;
    }

    public boolean isReceiving() {
        return mIsReceiving;
    }

    @Override
    public void onReceive(String result, SoundData soundData) {
        handleSoundAns(result, soundData);
    }

    @Override
    public void onUpdateResFinish() {
        mIsUpdateResFinish = true;
        ReceiveCallbackManager.INSTANCE.onUpdateResFinish();
    }

    public boolean isUpdateResFinish() {
        return mIsUpdateResFinish;
    }

    /**
     * 处理回调事件
     */
    private void handleSoundAns(String result, SoundData soundData) {
        Logger.d("receive sonic info: " + result, TAG);

        // With keep-start off, each result ends listening through an internal stop; with it on,
        // listening goes on across results.
        if (!isKeepStart()) {
            stopReceiveSonic(false);
        }

        // On an error, a user-level stop also runs, so with keep-start off stop is called twice,
        // and then the error callback fires.
        if (soundData.isDataError()) {
            stopReceiveSonic();
            ReceiveCallbackManager.INSTANCE.onReceiveError(soundData);
        } else {
            //数据正常
            if ("url".equalsIgnoreCase(soundData.getType())) {
                // Appends the user id as a query parameter after "&". Example: content "a?b=1"
                // with user id "u7" becomes "a?b=1&" plus the key, "=" and "u7". When no user id
                // is set, the key is appended with an empty value.
                soundData.setContent(soundData.getContent() + "&" + OifiuiConstants.URL_QUERY_KEY_UID + "=" + mUserId);
            }
            // The result is stored as unread (isRead 0) before callbacks see it, so a callback
            // that reads history already finds it.
            DbHelper.INSTANCE.save(soundData, 0);
            ReceiveCallbackManager.INSTANCE.onReceiveResult(soundData);
        }

    }

    /**
     * 是否自己拉Activity显示
     *
     * @param soundData
     * @return 是否自己处理好跳转事件
     */
    public boolean doByOifiUi(SoundData soundData) {
        // Returns true only when it started a page or showed a toast, so the caller can fall back
        // to its own handling when it gets false. File content uses the local file path; other
        // types use the content.
        String content = soundData.getContent();
        String type = soundData.getType();
        boolean isFile = "file".equalsIgnoreCase(type);
        boolean isUrl = "url".equalsIgnoreCase(type);
        String fileUrl = isFile ? soundData.getLocalFilePath() : content;
        Intent intent;
        // An empty path or content skips every branch and returns false.
        if (!TextUtils.isEmpty(fileUrl)) {
            if (isUrl && enableContentUi) {
                //如果是URL且启用了内容UI，就采用webViewActivity来打开，且redirect为false
                OifiuiWebviewActivity.start(sApplication, fileUrl, false, true, "url", soundData.getTit());
                return true;
            }

            if (isFile && enableContentUi) {
                String name = soundData.getTit();
                // The redirect flag chooses the webview page or the local image page for file
                // content.
                if (sRedirectFileSonicToWebviewActivity) {
                    OifiuiWebviewActivity.start(sApplication, fileUrl, false, true, "file", name);
                    return true;
                } else {
                    OifiuiShowLocalImgActivity.start(sApplication, fileUrl, name);
                    return true;
                }
            }

            if (OifiuiConstants.SONIC_TYPE_COLOR.equalsIgnoreCase(type) && enableColorUi) {
                //如果是颜色，且启用了颜色UI，就打开颜色页面
                if (TextUtils.isEmpty(content)) {
                    OifiExtensionKt.showToast(sApplication, R.string.oifiui_invalid_color_value);
                } else {
                    // Adds a leading "#" when it is missing, so "ff0000" becomes "#ff0000".
                    String color = content.startsWith("#") ? content : "#" + content;//#04c2ff
                    intent = new Intent(sApplication, OifiuiColorActivity.class);
                    // Starting from the application context rather than an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(OifiuiConstants.EXTRA_KEY_COLOR, color);//#04c2ff
                    sApplication.startActivity(intent);
                }
                return true;
            }

        }

        return false;
    }

    /**
     * @param redirect true：用oifi ui的webview容器打开file类声码,false：交给 {@link OifiuiShowLocalImgActivity} 打开
     */
    public static void redirectFileSonicToWebViewActivity(boolean redirect) {
        sRedirectFileSonicToWebviewActivity = redirect;
    }

    /**
     * 默认为false，交给 {@link OifiuiShowLocalImgActivity} 打开
     *
     * @return
     */
    public static boolean isRedirectFileSonicToWebviewActivity() {
        return sRedirectFileSonicToWebviewActivity;
    }

    public static String getUserId() {
        return mUserId;
    }

    /**
     * 设置追加在 URL 类内容后的用户id
     *
     * @param userId
     */
    public static void setUserId(String userId) {

        // Null and empty both become "", so the url suffix gets an empty value instead of "null".
        if (TextUtils.isEmpty(userId)) {
            OifiUiSDK.mUserId = "";
        } else {
            OifiUiSDK.mUserId = userId;
        }
    }

    public static void setUIType(int uiType) {
        // Any value other than the two known UI types is ignored, and the earlier type is kept.
        if (uiType == OifiuiConstants.EXTRA_UI_TYPE_SDSM || uiType == OifiuiConstants.EXTRA_UI_TYPE_SDX) {
            sUIType = uiType;
        }
    }

    public static int getUIType() {
        return sUIType;
    }

    /**
     * 设置用户已同意隐私政策
     */
    public static void setUserAgreePolicy() {
        SoundSdk.params.setUserAgreePolicy();
    }

    /**
     * 设置meta msg
     *
     * @param metaMsg
     * @return this
     */
    public static SoundSdkParams setMetaMsg(String metaMsg) {
        return SoundSdk.params.setMetaMsg(metaMsg);
    }

    /**
     * @return 返回声波设备号
     */
    public static String getMiterixNo() {
        return SoundSdk.params.getMiterixNo();
    }

    /**
     * 获取声波接口地址
     *
     * @return serviceUrl
     */
    public static String getServiceUrl() {
        return SoundSdk.getServiceUrl();
    }

    /**
     * 设置保持声波的监听
     */
    public static void setKeepStart(boolean keepStart) {
        SoundSdk.params.setKeepStart(keepStart);
    }

    /**
     * 是否保持声波监听状态
     *
     * @return
     */
    public static boolean isKeepStart() {
        return SoundSdk.params.isKeepStart();
    }

    /**
     * 更新当前地址，为空时忽略
     *
     * @param address
     */
    public static void updateCurrentAddress(String address) {
        // Null or empty addresses leave the last known address in place.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        currentAddress = address;
    }

    public boolean isActualRecording() {
        return mSoundSdk.getState();
    }

    public long getLastRecordingTime() {
        return mSoundSdk.getLastRecordingTime();
    }

    public static SoundSdkParams getParams() {
        return SoundSdk.params;
    }

    /**
     * 设置转换器参数
     *
     * @param n  n
     * @param t1 t1
     * @param t2 t2
     * @return {@link SoundSdk#transfer(int, int, int)}
     */
    public int setTransferParameter(int n, int t1, int t2) {
        // The relay listener is added even when transfer returns an error; the caller gets only
        // the transfer result.
        int result = SoundSdk.transfer(n, t1, t2);
        mSoundSdk.addRelayListener();
        return result;
    }

    /**
     * 注册接口
     *
     * @param callback Fragment or Activity
     */
    public void registerSonicCallback(IReceiveCallback callback) {
        ReceiveCallbackManager.INSTANCE.registerCallback(callback);
    }

    /**
     * 关闭SDK打开的Activity
     */
    public void closeAllActivity() {
        ReceiveCallbackManager.INSTANCE.closeAllActivity();
    }

    /**
     * 关闭SDK打开的Activity
     * 排除传入的 Activity
     *
     * @param exceptActivity 不需要关闭的Activity
     */
    public void closeOtherActivity(Activity exceptActivity) {
        ReceiveCallbackManager.INSTANCE.closeOtherActivity(exceptActivity);
    }

    public boolean isInForeground() {
        return ReceiveCallbackManager.INSTANCE.isInForeground();
    }

    public void saveToDb(SoundData soundData) {
        // Same as the automatic save in handleSoundAns: the record is marked unread.
        DbHelper.INSTANCE.save(soundData, 0);
    }

    public void saveToDb(SoundData soundData, int isRead) {
        DbHelper.INSTANCE.save(soundData, isRead);
    }

    /**
     * 播放字符串
     *
     * @param info 字符串
     * @return {@link SoundSdk#startPlay(String)}
     */
    public int startPlay(String info) {
        return mSoundSdk.startPlay(info);
    }

    /**
     * 按指定场景和音量播放字符串
     *
     * @param info      字符串
     * @param sceneMode 播放场景
     * @param encodeType 播放编码方式
     * @param volume    音量
     * @param loopLimit 循环播报次数
     * @return {@link SoundSdk#startPlay(String, int, float, int)}
     */
    public int startPlay(String info, int sceneMode, int encodeType, float volume, int loopLimit) {
        // The call passes on info, sceneMode, volume and loopLimit; encodeType is accepted here
        // but not passed to the SDK.
        return mSoundSdk.startPlay(info, sceneMode, volume, loopLimit);
    }

    /**
     * 停止播放
     *
     * @return {@link SoundSdk#stopPlay()}
     */
    public int stopPlay() {
        return mSoundSdk.stopPlay();
    }
}
