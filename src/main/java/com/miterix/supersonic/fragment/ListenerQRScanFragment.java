/*
 * Runs a camera QR scanner and a sound-wave receiver on one screen, for a host that shows and
 * hides this fragment and listens through an IListenerClick. initData wires the views, builds the
 * QRCodePresenter that drives the camera preview and decoding, and routes pinch gestures on the
 * preview to camera zoom. Visibility comes only from onHiddenChanged and is kept in
 * mIsVisibleToUser. That flag gates camera start in onStart and sonic receiving in onResume and
 * after errors. Album pictures return through onActivityResult and go to the same presenter.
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
import com.miterix.supersonic.activity.WebViewActivity;
import com.miterix.supersonic.shake.IListenerClick;
import com.miterix.supersonic.utils.CameraScaleUtils;
import com.miterix.supersonic.utils.Logger;
import com.miterix.supersonic.utils.MyPermissionChecker;
import com.miterix.supersonic.utils.NoDoubleClickUtils;
import com.miterix.supersonic.utils.QRCodePresenter;
import com.miterix.supersonic.view.CommonTopBar;
import com.miterix.swsdk.bean.SoundData;
import com.miterix.ui.oifisdk.OifiUiSDK;
import com.tbruyelle.rxpermissions2.Permission;
import com.zbar.lib.CameraManager;

public class ListenerQRScanFragment extends BaseSonicFragment {
    private static final String TAG = "ListenerQRScanFragment";
    private QrCodePreView mQrCodePreView;
    private QRCodePresenter mQRPresenter;

    private Activity mContext;
    /**
     * Starts false and is set only in onHiddenChanged, so until the host has hidden or shown this
     * fragment once, onStart starts no camera and onResume starts no receiving.
     */
    private boolean mIsVisibleToUser;

    private ScaleGestureDetector mScaleGestureDetector;

    private final int QRcode = 0;
    private final int oifi = 1;
    private final int light = 2;
    private ImageView mImgLight;
    private TextView mBtnAnim;
    /**
     * Request code for the album picker; onActivityResult handles only results carrying this code.
     */
    private final int CHOOSE_PICTURE = 800;
    private Handler mHandler = new Handler();
    private CommonTopBar topBarMain = null;
    /**
     * Set by the host through setListenerClick and may stay null; each use checks it first.
     */
    private IListenerClick mListenerClick = null;
    /**
     * Last theme applied to the top bar; updateTheme compares against it so an unchanged theme
     * does not reset the title.
     */
    private ThemeInfo mThemeInfo = null;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_qrscan;
    }

    @Override
    protected void initData() {
        // mContext must be set before registTouch, which builds the gesture detector with it.
        mContext = getActivity();

        initView();
        // initQR must run before registTouch, because registTouch attaches its listener to the
        // preview view that initQR finds.
        initQR();
        registTouch();
    }

    private void registTouch() {
        // CameraScaleUtils receives the scale gestures and works on the CameraManager singleton,
        // which the flash toggle also uses.
        mScaleGestureDetector = new ScaleGestureDetector(mContext, new CameraScaleUtils(CameraManager.get()));

        mQrCodePreView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mScaleGestureDetector.onTouchEvent(event);
                // Returning true consumes every touch on the preview, so later events of the same
                // pinch keep reaching the detector.
                return true;
            }
        });
    }

    @Override
    protected void initView() {
        hideTitleBar();
        // The views are new, so the theme is applied to them again.
        mThemeInfo = null;

        // The fragment itself is passed as the sonic callback; its onReceiveResult and
        // onReceiveError overrides handle what is received.
        OifiUiSDK.getInstance().registerSonicCallback(this);
        // 闪光灯
        mImgLight = getLayout().findViewById(R.id.img_light);
        // Flash, album and animation taps all go to this fragment's onClick, which switches on the
        // view id.
        mImgLight.setOnClickListener(this);
        //标题栏
        topBarMain = getLayout().findViewById(R.id.toolbar_main);
        if (null != topBarMain) {
            topBarMain.setLeftBackgroundResource(R.mipmap.icon_close_white);
            topBarMain.setOnLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListenerClick)
                    {
                        // Closing is left to the host; with no listener set, the button does
                        // nothing.
                        mListenerClick.onCloseClick();
                    }
                }
            });
            topBarMain.setRightTextVisibility(false);
            topBarMain.setOnRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the history screen with the flag true, the same call QRScanFragment
                    // makes.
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
        // Unlike QRScanFragment, which passes false here, this screen builds its presenter with
        // the flag set to true.
        mQRPresenter = new QRCodePresenter(getActivity(), mQrCodePreView, true);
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing the fragment refreshes the title and starts the camera, and hiding it stops the
        // camera. Sonic receiving is not switched here; it follows onResume and onPause.
        mIsVisibleToUser = !hidden;
        if (hidden) {
            mQRPresenter.stopCamera();

        } else {
            updateTheme();
            mQRPresenter.startCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //表明是shake触发的activity
        WebViewActivity.Companion.setFromShake(true);
        if (mIsVisibleToUser){
            tryToStartReceiveSonic();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Receiving stops on every pause whether or not the fragment is visible, which pairs it
        // with the gated start in onResume.
        stopReceiveSonic();
    }

    @Override
    public void onStop() {
        // onStop and onDestroyView both stop the camera, so it can be stopped twice when the view
        // is torn down.
        mQRPresenter.stopCamera();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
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
                if (null != mListenerClick) {
                    // Forwards the animation tap to the host with false; this screen does not
                    // switch pages itself.
                    mListenerClick.onScanClick(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 从相册中选择图片
     */
    private void choosePhotoFromAlbum()
    {
        // Returns early while isDoubleClick(1500) reports true, so a quick second tap does not
        // raise another permission request or picker.
        if (NoDoubleClickUtils.isDoubleClick(1500)) {
            return;
        }
        // The picker opens only from onPermissionOk; if the permission is refused, the empty
        // cancel callback leaves the screen unchanged.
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
        // Sets the close icon on the base class's top bar as a side effect and returns 0 as the
        // title.
        mCtp.setLeftBackgroundResource(R.mipmap.icon_close_white);
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so only the request code and a non-null Intent decide whether
        // the returned Uri is decoded.
        if(requestCode == CHOOSE_PICTURE) {
            if(null!=data){
                mQRPresenter.analysisAblum(data.getData());
            }
        }
    }

    @Override
    public void onReceiveResult(SoundData data) {
        Logger.d(data.toString(), TAG);
        // A received sound result is handed back to the SDK's UI handling; the fragment does
        // nothing else with it.
        OifiUiSDK.getInstance().doByOifiUi(data);
    }

    @Override
    public void onReceiveError(SoundData data) {
        Logger.d(data.toString(), TAG);
        // After any error, receiving restarts if the fragment is visible. The two permission error
        // codes also make the presenter check permissions.
        tryToStartReceiveSonic();
        String code = data.getErrCode();
        if(code.equals("SDK_LACK_LOCATION_PERMISSION")
                || code.equals("SDK_LACK_PHONE_PERMISSION")){
            mQRPresenter.checkPermission();
        }
    }

    /**
     * 设置点击事件接口，设置关闭，扫码，动效点击事件
     * @param listenerClick
     */
    public void setListenerClick(IListenerClick listenerClick) {
        this.mListenerClick = listenerClick;
    }

    private void updateTheme() {
        if (null == topBarMain) {
            return;
        }
        int currIndex = ThemeDataUtil.INSTANCE.getCurrentIndex();
        ThemeInfo themeInfo = ThemeDataUtil.INSTANCE.readTheme(currIndex);
        // initView resets mThemeInfo to null, so the first call after a view is created always
        // applies the title, as long as readTheme returns a theme.
        if (themeInfo.equals(mThemeInfo)) {
            return;
        }
        mThemeInfo = themeInfo;
        topBarMain.setMiddleTitle(mThemeInfo.getTitle());
    }

}
