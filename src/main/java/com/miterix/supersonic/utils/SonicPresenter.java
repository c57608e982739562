/*
 * Starts and stops sonic receiving through OifiUiSDK and supplies it with location and Bluetooth
 * settings. The constructor runs a permission check for audio, location and phone state at once.
 * An audio grant starts receiving if isInitSDK is set; otherwise it reports "initError". A
 * location grant starts a one-shot high-accuracy fix, whose result updates GlobalParameter,
 * OifiUiSDK and SoundSdk. The same grant sets Bluetooth transfer parameters when the stored
 * IS_BLUETOOTH flag is true, or all-zero parameters when it is false. startReceive and stopReceive
 * share mRunnable on mHandler, so a stop cancels a delayed start that has not run yet.
 */
package com.miterix.supersonic.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.miterix.swsdk.SoundSdk;
import com.miterix.ui.oifisdk.OifiUiSDK;
import com.tbruyelle.rxpermissions2.Permission;

public class SonicPresenter {
    private static final String TAG = "SonicOifiUiSDK";

    /**
     * Request code for the system Bluetooth-enable screen; its result goes back to the hosting
     * activity, not to this class.
     */
    public static final int REQUEST_ENABLE_BT = 88;
    /**
     *  SDK 是否已初始化
     */
    public static boolean isInitSDK = false;

    private Activity mContext;
    private SonicReceiveListener mListener;
    /**
     * One client serves every location grant; it gives one fix each time it is started.
     */
    private AMapLocationClient mLocationClient;
    private Handler mHandler = new Handler();
    /**
     * Posted by startReceive(true) with a 2000 ms delay and removed by stopReceive.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            tryStartReceive();
        }
    };
    public SonicPresenter(Activity activity, SonicReceiveListener listener) {
        this.mContext = activity;
        this.mListener = listener;
        checkPermission();
    }

    /**
     * Without an initialized SDK, the audio grant only reports "initError" and nothing is started.
     */
    private void initSonic() {
        if (!isInitSDK) {
            mListener.onError("initError");
            return;
        }
        tryStartReceive();
    }

    public void checkPermission() {
        MyPermissionChecker checker = new MyPermissionChecker(mContext,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        checker.setCallBack(new MyPermissionChecker.PermissionCallBack() {
            @Override
            public void onPermissionOk(Permission permission) {
                // Only granted permissions are acted on, and only the audio and location names
                // lead anywhere.
                if (permission != null && permission.granted) {
                    Logger.d("onPermissionOk: " + permission.name, TAG);
                    if (TextUtils.equals(permission.name, Manifest.permission.RECORD_AUDIO)) {
                        initSonic();
                    } else if (TextUtils.equals(permission.name, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        initLocation();
                        if (SPUtils.getSPBoolean("IS_BLUETOOTH", false)) {
                            initBluetoothAdapter();
                        } else {
                            OifiUiSDK.getInstance().setTransferParameter(0, 0, 0);
                        }
                    }
                }
            }

            @Override
            public void onPermissionCancel(Permission permission, boolean neverAsk) {

            }
        });
        checker.checkPermission();
    }

    private void initLocation(){
        // The client is built once; later location grants reuse it and only start it again.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            //设置是否允许模拟位置,默认为false，不允许模拟位置
            locationOption.setMockEnable(true);
            //设置是否只定位一次,默认为false
            locationOption.setOnceLocation(true);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationClient.setLocationOption(locationOption);
            mLocationClient.setLocationListener(mLocationListener);
        }
        mLocationClient.startLocation();
    }

    private void initBluetoothAdapter(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            Log.d(TAG,"Device does not support Bluetooth");
            return;
        }
        // A disabled adapter triggers the system enable screen. The code does not wait for the
        // answer before going on.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mContext.startActivityForResult(enableBluetoothIntent, REQUEST_ENABLE_BT);
        }
        // 延时设置蓝牙传输参数
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isStartBlu = OifiUiSDK.getInstance().setTransferParameter(1, 5, 20) == 0;
                Log.d(TAG,"isStartBlu: "+isStartBlu);
            }
        },500);
    }

    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null or failed fix is only logged, so GlobalParameter keeps its earlier values.
            if (null != aMapLocation) {
                //可在其中解析amapLocation获取相应内容。
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    GlobalParameter.longitude = aMapLocation.getLongitude();
                    GlobalParameter.latitude = aMapLocation.getLatitude();
                    GlobalParameter.location = aMapLocation.getAddress();
                    Log.d(TAG,"onLocationChanged: "+GlobalParameter.location);
                    // On a successful fix the address goes to OifiUiSDK and the coordinates to
                    // SoundSdk, in that order, after GlobalParameter is updated.
                    OifiUiSDK.updateCurrentAddress(GlobalParameter.location);
                    SoundSdk.params.updateGpsInfo(GlobalParameter.latitude, GlobalParameter.longitude);
                } else {
                    Log.d(TAG,"onLocationChanged: location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * 开始接收声波
     * @param isDelayed true 需要延时加载
     */
    public void startReceive(boolean isDelayed) {
        Logger.d("startReceive "+isInitSDK+"   isDelayed = "+isDelayed, "xxx");
        if (isInitSDK) {
            // onPreStart fires before the start in both cases, including 2000 ms ahead of a
            // delayed start.
            mListener.onPreStart();
            if (isDelayed) {
                mHandler.postDelayed(mRunnable, 2000);
            } else {
                tryStartReceive();
            }
        } else {
            mListener.onError("initError");
        }
    }

    /**
     * 停止接收声波
     */
    public void stopReceive() {
        // The delayed start is cancelled before stopping, so it cannot restart receiving
        // afterwards.
        mHandler.removeCallbacks(mRunnable);
        int res = OifiUiSDK.getInstance().stopReceiveSonic();
        Log.d(TAG,"stopReceive: "+res);
        // Any non-zero result from the SDK is reported as "stopError".
        if (res != 0) {
            mListener.onError("stopError");
        }
    }

    /**
     * The start result decides the outcome: 0 means receiving, -100 leads to a Bluetooth
     * permission request with no error reported, and any other value is reported as "startError".
     */
    private void tryStartReceive() {
        int startResult = OifiUiSDK.getInstance().startReceiveSonic();
        Log.d(TAG, "tryStartReceive: keepreceive" + OifiUiSDK.isKeepStart());
        Log.d(TAG,"tryStartReceive: "+startResult);
        //检查蓝牙权限
        int ERROR_BLUETOOTH_PERMISSION = -100;
        if (startResult == 0) {
            return;
        } else if (startResult == ERROR_BLUETOOTH_PERMISSION ){
            // Only the Bluetooth permissions are asked for: the full check would grant audio again
            // and restart into the same error. The next resume starts receiving again.
            new MyPermissionChecker(mContext, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN).checkPermission();
        } else {
            mListener.onError("startError");
        }
    }

    public boolean isReceiving() {
        // Asks the SDK directly; this class keeps no receiving flag of its own.
        return OifiUiSDK.getInstance().isReceiving();
    }

    /**
     * onError gets "initError", "startError" or "stopError". onPreStart is called before a start
     * attempt.
     */
    public interface SonicReceiveListener {
        void onError(String errMsg);
        void onPreStart();
    }
}
