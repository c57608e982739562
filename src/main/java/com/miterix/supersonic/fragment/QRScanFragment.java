/*
 * Drives the main QR scanner page of a MainActivity view pager, combining camera QR scanning with
 * sound-wave receiving. Page visibility arrives through setUserVisibleHint and is stored in
 * mIsVisibleToUser, which then gates camera and receiver start in onStart, onResume and a delayed
 * start. Pinch zoom reaches the camera through a touch listener registered on MainActivity rather
 * than on the preview view. The top bar opens settings and history, and the animation button
 * switches the pager. The title follows the current theme on each resume.
 */
package com.miterix.supersonic.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qrcode.view.QrCodePreView;
import com.miterix.supersonic.R;
import com.miterix.supersonic.ThemeDataUtil;
import com.miterix.supersonic.ThemeInfo;
import com.miterix.supersonic.activity.HistoryActivity;
import com.miterix.supersonic.activity.MainActivity;
import com.miterix.supersonic.activity.SettingActivity;
import com.miterix.supersonic.activity.WebViewActivity;
import com.miterix.supersonic.utils.CameraScaleUtils;
import com.miterix.supersonic.utils.Logger;
import com.miterix.supersonic.utils.MyPermissionChecker;
import com.miterix.supersonic.utils.NoDoubleClickUtils;
import com.miterix.supersonic.utils.QRCodePresenter;
import com.miterix.supersonic.utils.RxBarUtils;
import com.miterix.supersonic.view.CommonTopBar;
import com.miterix.swsdk.bean.SoundData;
import com.miterix.ui.oifisdk.OifiUiSDK;
import com.tbruyelle.rxpermissions2.Permission;
import com.zbar.lib.CameraManager;

/**
 * 扫一扫的fragment
 */
public class QRScanFragment  extends BaseSonicFragment {
    private static final String TAG = "QRScanFragment";
    private QrCodePreView mQrCodePreView;
    private QRCodePresenter mQRPresenter;
    /**
     * Written only by setUserVisibleHint; the camera and receiver starts in onStart, onResume and
     * tryToStartReceiveSonic all depend on it.
     */
    private boolean mIsVisibleToUser;

    private Activity mContext;
    private ScaleGestureDetector mScaleGestureDetector;

    private final int QRcode = 0;
    private final int oifi = 1;
    private final int light = 2;
    private ImageView mImgLight;
    private TextView mBtnAnim;
    /**
     * Request code for the album picker, matched in onActivityResult.
     */
    private final int CHOOSE_PICTURE = 800;
    private Handler mHandler = new Handler();
    private CommonTopBar topBarMain = null;
    private MainActivity mMainActivity = null;
    /**
     * Last theme shown in the top bar; null forces updateTheme to apply the next theme it reads.
     */
    private ThemeInfo mThemeInfo = null;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_qrscan;
    }

    @Override
    protected void initData() {
        mContext = getActivity();
        // The cast throws ClassCastException if the fragment is attached to any other activity;
        // registTouch, initQR and the animation button all rely on it.
        mMainActivity = (MainActivity) getActivity();

        initView();
        initQR();
        registTouch();
    }

    private void registTouch() {
        mScaleGestureDetector = new ScaleGestureDetector(mContext, new CameraScaleUtils(CameraManager.get()));

        // Touches are fed by MainActivity, so zoom works on events the activity passes on, not on
        // a listener set on the preview.
        mMainActivity.registerTouchListener(new MainActivity.MyTouchListener(){
            @Override
            public void onTouchEvent(MotionEvent event) {
                // The null check covers events that arrive before the detector above is assigned.
                if (null != mScaleGestureDetector) {
                    mScaleGestureDetector.onTouchEvent(event);
                }
            }
        });
    }

    @Override
    protected void initView() {
        hideTitleBar();
        // The views are new, so the theme is applied to them again.
        mThemeInfo = null;

        // The fragment is passed as the sonic callback; its onReceiveResult and onReceiveError
        // overrides handle results and errors.
        OifiUiSDK.getInstance().registerSonicCallback(this);
        // 闪光灯
        mImgLight = getLayout().findViewById(R.id.img_light);
        mImgLight.setOnClickListener(this);
        //标题栏
        topBarMain = getLayout().findViewById(R.id.toolbar_main);
        // Adds a top margin for the status bar to the top bar.
        RxBarUtils.setMarginStatusBar(topBarMain);
        if (null != topBarMain) {
            topBarMain.setOnLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike ListenerQRScanFragment, the left button opens settings instead of
                    // closing the screen.
                    startActivity(new Intent(mContext, SettingActivity.class));
                }
            });
            topBarMain.setOnRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HistoryActivity.start(mContext, true);
                }
            });

        }
        //相册
        getLayout().findViewById(R.id.tv_myalbum).setOnClickListener(this);
        mBtnAnim = getLayout().findViewById(R.id.btn_anim);
        mBtnAnim.setOnClickListener(this);


    }

    private void initQR(){
        mQrCodePreView = getLayout().findViewById(R.id.scanview);
        // The presenter is bound to MainActivity with the flag false, where ListenerQRScanFragment
        // passes true.
        mQRPresenter = new QRCodePresenter(mMainActivity, mQrCodePreView, false);
    }

    private void tryToStartReceiveSonic(){
        //含启是否在当前页做判断
        if (mIsVisibleToUser){
            OifiUiSDK.getInstance().startReceiveSonic();
        }
    }
    private void stopReceiveSonic(){
        OifiUiSDK.getInstance().stopReceiveSonic();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mIsVisibleToUser) {
            mQRPresenter.startCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //表明不是shake触发的activity
        WebViewActivity.Companion.setFromShake(false);
        // The theme is checked on every resume, so a theme changed on another screen shows up when
        // the user returns.
        updateTheme();
        if (mIsVisibleToUser){
          tryToStartReceiveSonic();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops receiving on every pause, visible or not, to pair with the gated start in
        // onResume.
        stopReceiveSonic();
    }

    @Override
    public void onStop() {
        mQRPresenter.stopCamera();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Also stopped in onStop, so tearing down the view can stop the camera twice.
        mQRPresenter.stopCamera();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.img_light:
                //闪光灯开关
                if(CameraManager.get().getFlash()){
                    CameraManager.get().setFlash(false);
                }else{
                    CameraManager.get().setFlash(true);
                }
                break;
            case R.id.tv_myalbum:
                //我的相册
                choosePhotoFromAlbum();
                break;
            case R.id.btn_anim:
                //动效
                mMainActivity.setVpSelect(MainActivity.FRAGMENT_ANIM);
                break;
            default:
                break;
        }
    }

    /**
     * 从相册中选择图片
     */
    private void choosePhotoFromAlbum() {
        // Ignores the tap while isDoubleClick(1500) reports true, so there is no second permission
        // request or picker.
        if (NoDoubleClickUtils.isDoubleClick(1500)) {
            return;
        }
        MyPermissionChecker checker = new MyPermissionChecker(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        checker.setCallBack(new MyPermissionChecker.PermissionCallBack() {
            @Override
            public void onPermissionOk(Permission permission) {
                Intent albumIntent;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    albumIntent.setType("image/*");
                } else {
                    albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }

                startActivityForResult(albumIntent, CHOOSE_PICTURE);
            }

            @Override
            public void onPermissionCancel(Permission permission, boolean neverAsk) {

            }
        });
        checker.checkPermission();
    }

    @Override
    public int getPageTitle() {
        // Returns 0 and leaves the base top bar untouched.
        return 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored even before the view exists, so a page made visible early still lets the later
        // onStart and onResume start camera and receiver.
        mIsVisibleToUser = isVisibleToUser;
        Logger.d("setUserVisibleHint: " + isVisibleToUser, TAG);
        // The hint can arrive before initData has built the presenter; only the flag is recorded
        // then.
        if (null != mQRPresenter) {
            if (!isVisibleToUser) {
                mQRPresenter.stopCamera();
                stopReceiveSonic();
            } else {
                // 延时开始接收声波
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tryToStartReceiveSonic();
                    }
                }, 200);
                mQRPresenter.startCamera();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored; a null Intent is skipped and any returned Uri goes to the
        // presenter for decoding.
        if(requestCode == CHOOSE_PICTURE) {
            if(null!=data){
                mQRPresenter.analysisAblum(data.getData());
            }
        }
    }

    @Override
    public void onReceiveResult(SoundData data) {
        Logger.d(data.toString(), TAG);
        // Passes received sound data to the SDK's UI handling.
        OifiUiSDK.getInstance().doByOifiUi(data);
    }

    @Override
    public void onReceiveError(SoundData data) {
        Logger.d(data.toString(), TAG);
        // Receiving restarts after any error while the page is visible. The two permission error
        // codes also make the presenter re-check permissions.
        tryToStartReceiveSonic();
        String code = data.getErrCode();
        if(code.equals("SDK_LACK_LOCATION_PERMISSION")
                || code.equals("SDK_LACK_PHONE_PERMISSION")){
            mQRPresenter.checkPermission();
        }
    }

    private void updateTheme() {
        if (null == topBarMain) {
            return;
        }
        int currIndex = ThemeDataUtil.INSTANCE.getCurrentIndex();
        ThemeInfo themeInfo = ThemeDataUtil.INSTANCE.readTheme(currIndex);
        // Comparing with the stored theme avoids resetting an unchanged title. initView sets
        // mThemeInfo to null, so a new view always gets the title.
        if (themeInfo.equals(mThemeInfo)) {
            return;
        }
        mThemeInfo = themeInfo;
        topBarMain.setMiddleTitle(mThemeInfo.getTitle());
    }
}
