/*
 * Runs the listening page: it shows a themed animation while sound reception is on, and passes
 * received results to the UI SDK while handling errors through its presenter. Reception goes
 * through a SonicPresenter that is created in onResume and stopped in onPause, and tapping the
 * logo toggles it. The SDK's start and stop callbacks and the presenter's own callbacks all set
 * the animation through isStartAn. updateTheme applies the current theme's style, which picks a
 * ripple or a rotating animation and indexes bgRes, so it must be 0, 1 or 2. The visibility flag
 * set in onViewCreated and onHiddenChanged decides when reception may start.
 */
package com.miterix.supersonic.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.miterix.supersonic.R;
import com.miterix.supersonic.ThemeDataUtil;
import com.miterix.supersonic.ThemeInfo;
import com.miterix.supersonic.activity.HistoryActivity;
import com.miterix.supersonic.activity.WebViewActivity;
import com.miterix.supersonic.shake.IListenerClick;
import com.miterix.supersonic.utils.CommonUtils;
import com.miterix.supersonic.utils.ImageUtils;
import com.miterix.supersonic.utils.Logger;
import com.miterix.supersonic.utils.NoDoubleClickUtils;
import com.miterix.supersonic.utils.SonicPresenter;
import com.miterix.supersonic.utils.WXLaunchMiniProgramHelp;
import com.miterix.supersonic.view.RippleBackground;
import com.miterix.swsdk.bean.SoundData;
import com.miterix.ui.oifisdk.OifiUiSDK;
import com.miterix.ui.oifisdk.activity.OifiuiWebviewActivity;

public class ListenerAnimFragment extends BaseSonicFragment {
    private static final String TAG = "ListenerAnimFragment";

    private final int THEME_ONE = 0;
    private final int THEME_TWO = 1;
    private final int THEME_THREE = 2;

    /**
     * True while the receive animation is meant to run; updateTheme reads it to start a newly
     * created rotation.
     */
    private boolean isStartAn;
    private ObjectAnimator mRotateAnimator;
    private ImageView mImgAnim3;
    private ImageView mImgAnim2;
    private ImageView mClickLogo;
    /**
     * Current style taken from the theme; it selects the branch in updateTheme and isStartAn and
     * indexes bgRes.
     */
    private int THEME_TYPE = THEME_ONE;
    private int[] bgRes = new int[]{R.mipmap.anim_bg1, R.mipmap.anim_bg2, R.mipmap.anim_bg3};
    /**
     * Set in onViewCreated and onHiddenChanged; reception is started only while it is true.
     */
    private boolean mIsVisibleToUser;
    private RippleBackground rippleBackground;
    private TextView mTvIsReceive;
    private TextView mTvLink;
    private int[] logoRes = new int[]{R.mipmap.main_logo2, R.mipmap.main_logo2, R.mipmap.main_logo};
    /**
     * Last theme read; updateTheme skips all work when the new theme is equal to it.
     */
    private ThemeInfo mThemeInfo = null;
    private View mRlAll;
    private IListenerClick mListenerClick = null;
    private SonicPresenter mSonicPresenter;
    private View mBtnWxProgram;

    @Override
    protected void initData() {
        // On a first view mIsVisibleToUser is still false here, and mSonicPresenter is created
        // later in onResume, so this call only applies the theme and reception starts from
        // onResume.
        updateThemeShowType(true);
    }

    public void updateThemeShowType(boolean restart) {
        updateTheme();
        if (mIsVisibleToUser) {
            tryToStartReceiveSonic(restart);
        }
    }

    private void updateTheme() {
        // If the views have not been found yet, the theme is remembered but not applied.
        int currentIndex = ThemeDataUtil.INSTANCE.getCurrentIndex();
        ThemeInfo themeInfo = ThemeDataUtil.INSTANCE.readTheme(currentIndex);
        if (themeInfo.equals(mThemeInfo)) {
            return;
        }
        mThemeInfo = themeInfo;
        if (mRlAll == null) {
            return;
        }
        THEME_TYPE = themeInfo.getStyle();
        mCtp.setMiddleTitle(themeInfo.getTitle());
        // An empty logo URI falls back to the bundled resource id; otherwise the image is loaded
        // from the URI.
        if (TextUtils.isEmpty(themeInfo.getLogoUri())) {
            mClickLogo.setImageResource(themeInfo.getLogoResId());
        } else {
            ImageUtils.INSTANCE.showImage(getContext(), Uri.parse(themeInfo.getLogoUri()), mClickLogo);
        }
        // For example, style 2 picks anim_bg3 and style 0 picks anim_bg1.
        mRlAll.setBackgroundResource(bgRes[THEME_TYPE]);

        // The two rotating styles create mRotateAnimator here; isStartAn later starts, pauses or
        // resumes it without a null check.
        switch (THEME_TYPE) {
            case THEME_ONE:
                mTvIsReceive.setTextColor(CommonUtils.getResColor(R.color.sonic_tip));
                mTvLink.setTextColor(CommonUtils.getResColor(R.color.anim12_link));
                rippleBackground.setVisibility(View.VISIBLE);
                mImgAnim2.setVisibility(View.GONE);
                mImgAnim3.setVisibility(View.GONE);
                rippleBackground.startRippleAnimation();
                break;
            case THEME_TWO:
                initRotateAnim(mImgAnim2);
                mTvIsReceive.setTextColor(CommonUtils.getResColor(R.color.sonic_tip));
                mTvLink.setTextColor(CommonUtils.getResColor(R.color.anim12_link));
                mImgAnim3.setVisibility(View.GONE);
                rippleBackground.setVisibility(View.GONE);
                mImgAnim2.setVisibility(View.VISIBLE);
                break;
            case THEME_THREE:
                initRotateAnim(mImgAnim3);
                mTvIsReceive.setTextColor(CommonUtils.getResColor(R.color.white));
                mTvLink.setTextColor(CommonUtils.getResColor(R.color.white));
                mImgAnim2.setVisibility(View.GONE);
                rippleBackground.setVisibility(View.GONE);
                mImgAnim3.setVisibility(View.VISIBLE);
                break;
        }
        // A new rotation replaces the running one, so it is started while receiving.
        if (isStartAn) {
            isStartAn(true);
        }
    }


    private void initRotateAnim(ImageView view) {
        // Cancels any earlier rotation, so only one animator turns a view at a time.
        if (mRotateAnimator != null) {
            mRotateAnimator.cancel();
            mRotateAnimator = null;
        }

        mRotateAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
        // One full turn per 10,000 ms, that is 36 degrees a second, repeated without end at a
        // steady rate.
        mRotateAnimator.setDuration(10 * 1000);
        mRotateAnimator.setInterpolator(new LinearInterpolator());
        mRotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mRotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
    }

    private void initSonicPresenter() {
        // Created once per fragment instance together with the SDK callback registration, so
        // repeated resumes do not register again.
        if (mSonicPresenter == null) {
            mSonicPresenter = new SonicPresenter(getActivity(), new SonicPresenter.SonicReceiveListener() {
                @Override
                public void onPreStart() {
                    isStartAn(true);
                }

                @Override
                public void onError(String errorType) {
                    Logger.d("errorType = " + errorType);
                    // Only init and start errors show a toast, but every error marks the animation
                    // as stopped.
                    if (errorType.equals("initError") || errorType.equals("startError")) {
                        CommonUtils.showShortToast(getString(R.string.sonic_initerror));
                    }
                    isStartAn(false);
                }
            });
            OifiUiSDK.getInstance().registerSonicCallback(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WebViewActivity.Companion.setFromShake(true);
        initSonicPresenter();
        // Passes restart true on each resume; it takes effect only while this page is visible.
        tryToStartReceiveSonic(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSonicPresenter != null) {
            // Reception stops whenever the fragment pauses, whether or not it is hidden.
            mSonicPresenter.stopReceive();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start the presenter does not exist yet, so the permission check happens
        // only on later starts while visible.
        if (mIsVisibleToUser) {
            if (mSonicPresenter != null) {
                mSonicPresenter.checkPermission();
            }
        }
    }

    private void tryToStartReceiveSonic(boolean restart) {
        if (mIsVisibleToUser && mSonicPresenter != null) {
            Log.d(TAG, "tryToStartReceiveSonic: tryToStartReceiveSonic: " + mIsVisibleToUser);
            mSonicPresenter.startReceive(restart);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_anim;
    }

    @Override
    protected void initView() {
        // The views are new, so the theme is applied to them again.
        mThemeInfo = null;
        mRlAll = getLayout().findViewById(R.id.rl_all);
        mClickLogo = getLayout().findViewById(R.id.img_click);
        mClickLogo.setOnClickListener(this);
        mTvIsReceive = getLayout().findViewById(R.id.tv_receive);
        mImgAnim3 = getLayout().findViewById(R.id.img_anim3);
        mImgAnim2 = getLayout().findViewById(R.id.img_anim2);
        rippleBackground = getLayout().findViewById(R.id.ripple_bg);
        mTvLink = getLayout().findViewById(R.id.tv_link);
        // Underlines the link through its paint flags; the link and the img_oifi view start out
        // invisible.
        mTvLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvLink.setOnClickListener(this);
        mTvLink.setVisibility(View.INVISIBLE);
        getLayout().findViewById(R.id.img_oifi).setVisibility(View.INVISIBLE);
        getLayout().findViewById(R.id.btn_toscan).setOnClickListener(this);
        mBtnWxProgram = findView(R.id.btnWxProgram);
        // The mini-program button is shown and wired only when the app with this package name is
        // installed; otherwise it keeps the visibility set in the layout.
        if (CommonUtils.checkAppInstalled(getContext(), "com.tencent.mm")) {
            mBtnWxProgram.setVisibility(View.VISIBLE);
            mBtnWxProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WXLaunchMiniProgramHelp.INSTANCE.launchMiniProgram("YOUR_MINI_PROGRAM_ID", "");
                }
            });
        }

        findView(R.id.viewPai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OifiuiWebviewActivity.start(getContext(), "https://www.vendor.example/col.jsp?id=136");
            }
        });

    }

    private void isStartAn(boolean isStart) {
        isStartAn = isStart;
        // Styles one and two animate mRotateAnimator. Pause and resume exist only from KitKat; older
        // versions cancel instead, and the next start begins from zero rotation.
        switch (THEME_TYPE) {
            case THEME_ONE:
                if (isStart) {
                    rippleBackground.startRippleAnimation();
                    mTvIsReceive.setText(R.string.sonic_receive);
                } else {
                    mTvIsReceive.setText(R.string.sonic_pause);
                    rippleBackground.stopRippleAnimation();
                }
                break;
            case THEME_TWO:
            case THEME_THREE:
                if (isStart) {
                    // Starts a rotation that has not started or resumes a paused one; a rotation
                    // that is already running is left alone.
                    if (!mRotateAnimator.isStarted()) {
                        mRotateAnimator.start();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mRotateAnimator.isPaused()) {
                        mRotateAnimator.resume();
                    }
                    mTvIsReceive.setText(R.string.sonic_receive);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mRotateAnimator.pause();
                    } else {
                        mRotateAnimator.cancel();
                    }
                    mTvIsReceive.setText(R.string.sonic_pause);
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set after super.onViewCreated returns, so the initData call made inside it still sees
        // the previous value.
        mIsVisibleToUser = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_click:
                // Starts reception without restart only when the presenter is not receiving and
                // the animation is off; otherwise it stops reception. Needs mSonicPresenter, which
                // onResume creates.
                if (!mSonicPresenter.isReceiving() && !isStartAn) {
                    mSonicPresenter.startReceive(false);
                } else {
                    mSonicPresenter.stopReceive();
                }
                break;
            case R.id.tv_link:
                // Ignores a tap that NoDoubleClickUtils reports as a repeat.
                if (!NoDoubleClickUtils.isDoubleClick()){
                    WebViewActivity.Companion.startFromShake(getActivity(), "http://activity.vendor.example/super-G/views/", true, false);
                }
                break;
            case R.id.btn_toscan:
                if (mListenerClick != null) {
                    mListenerClick.onScanClick(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getPageTitle() {
        // Besides returning the title id, this sets the close icon on the left; mCtp is available
        // because initTitleBar runs after initBaseView.
        mCtp.setLeftBackgroundResource(R.mipmap.icon_close_black);
        return R.string.main_title;
    }

    @Override
    protected void topLeftClickAction() {
        super.topLeftClickAction();
        if (mListenerClick != null) {
            mListenerClick.onCloseClick();
        }
    }

    @Override
    protected void topRightClickAction() {
        super.topRightClickAction();
        HistoryActivity.start(mContext, true);
    }

    @Override
    public void onStartReceive() {
        Log.e(TAG, "startReceive");
        // These SDK callbacks keep the label and the animation in step with actual reception.
        isStartAn(true);
    }

    @Override
    public void onStopReceive() {
        Log.e(TAG, "stopReceive");
        isStartAn(false);
    }

    @Override
    public void onReceiveResult(SoundData soundData) {
        // Logs the result as JSON and hands it to the UI SDK to act on.
        Log.e(TAG, "onReceiveResult: oifiuisdk result" + CommonUtils.getGson().toJson(soundData));
        OifiUiSDK.getInstance().doByOifiUi(soundData);
    }

    @Override
    public void onReceiveError(SoundData soundData) {
        String errCode = soundData.getErrCode();
        Logger.e("onReceiveError errCode = " + errCode, TAG);
        // Every error except SDK_RECORDING_ERROR starts reception again without restart. For
        // example, SDK_LACK_PHONE_PERMISSION restarts it and then also checks permissions, while
        // SDK_RECORDING_ERROR does neither.
        if (!"SDK_RECORDING_ERROR".equals(errCode)) {
            mSonicPresenter.startReceive(false);
        }
        if (errCode.equals("SDK_LACK_LOCATION_PERMISSION") || errCode.equals("SDK_LACK_PHONE_PERMISSION")) {
            mSonicPresenter.checkPermission();
        }
    }

    public void setListenerClick(IListenerClick listenerClick) {
        this.mListenerClick = listenerClick;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Follows each hide and show, so a later resume starts receiving again once this page is
        // shown. Hiding leaves receiving on for the scan page shown in its place.
        mIsVisibleToUser = !hidden;
        if (!hidden) {
            // Showing the page again picks up any theme change made while it was hidden.
            updateTheme();
        }
    }
}
