/*
 * Runs the main receiving page: it styles the screen from the current theme, shows a ripple or
 * rotating animation while sound is received, and routes what is received. setUserVisibleHint
 * records visibility in mIsVisibleToUser, which gates building the SonicPresenter and the
 * automatic starts: onResume starts it, becoming visible starts it after 200 ms, and hiding or
 * onPause stops it. Start and stop reports from the presenter listener and the SDK callbacks all
 * pass through isStartAn, which switches the animation and status text. initView must bind the
 * views before updateTheme can style them.
 */
package com.miterix.supersonic.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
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
import com.miterix.supersonic.activity.MainActivity;
import com.miterix.supersonic.activity.SettingActivity;
import com.miterix.supersonic.activity.WebViewActivity;
import com.miterix.supersonic.bean.ThemeBean;
import com.miterix.supersonic.utils.CommonUtils;
import com.miterix.supersonic.utils.ImageUtils;
import com.miterix.supersonic.utils.Logger;
import com.miterix.supersonic.utils.NoDoubleClickUtils;
import com.miterix.supersonic.utils.RxBarUtils;
import com.miterix.supersonic.utils.SonicPresenter;
import com.miterix.supersonic.utils.WXLaunchMiniProgramHelp;
import com.miterix.supersonic.view.RippleBackground;
import com.miterix.swsdk.bean.SoundData;
import com.miterix.ui.oifisdk.OifiUiSDK;
import com.miterix.ui.oifisdk.activity.OifiuiWebviewActivity;

/**
 * 主页，动画展示
 */
public class AnimFragment extends BaseSonicFragment {

    private static final String TAG = "AnimFragment";

    private RippleBackground rippleBackground;
    private ObjectAnimator mRotateAnimator;
    private ImageView mImgAnim2;
    private ImageView mImgAnim3;
    private View mRlAll;
    private MainActivity mMainActivity;
    private ImageView mClickLogo;
    private TextView mTvIsReceive;
    private TextView mTvLink;
    private View mBtnWxProgram;

    /**
     * THEME_TYPE takes one of these three values and must stay within 0 to 2, because it indexes
     * bgRes directly.
     */
    private final int THEME_ONE = 0;
    private final int THEME_TWO = 1;
    private final int THEME_THREE = 2;
    private int THEME_TYPE = THEME_ONE;
    /**
     * Written only by setUserVisibleHint; while false, onResume, onStart and updateThemeShowType
     * neither build nor start the presenter.
     */
    private boolean mIsVisibleToUser;
    /**
     * True between a start report and a stop report; onClick reads it together with isReceiving to
     * decide whether a tap starts or stops receiving.
     */
    private boolean isStartAn = false;
    /**
     * Built lazily by initSonicPresenter and then kept for the fragment's life.
     */
    private SonicPresenter mSonicPresenter;
    
    /**
     * Background per theme, indexed by THEME_TYPE 0, 1 and 2.
     */
    private int[] bgRes = new int[]{R.mipmap.anim_bg1, R.mipmap.anim_bg2, R.mipmap.anim_bg3};
    /**
     * Logo per theme, read only by initThemeShowType.
     */
    private int[] logoRes = new int[]{R.mipmap.main_logo2, R.mipmap.main_logo2, R.mipmap.main_logo};

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_anim;
    }

    @Override
    protected void initData() {
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mMainActivity = (MainActivity) getActivity();

        updateThemeShowType(true);
    }

    /**
     * Re-applies the theme and then, only while visible and with a presenter already built, asks
     * it to start receiving with shouldStart.
     */
    public void updateThemeShowType(boolean shouldStart) {
        updateTheme();
        if (mIsVisibleToUser) {
            tryToStartReceiveSonic(shouldStart);
        }
    }

    private void updateTheme() {
        int currentIndex = ThemeDataUtil.INSTANCE.getCurrentIndex();
        //主题信息
        ThemeInfo themeInfo = ThemeDataUtil.INSTANCE.readTheme(currentIndex);
        // mRlAll stays null until initView has run, so before that the theme is read but nothing
        // is styled.
        if (mRlAll != null) {
            // The theme's style becomes THEME_TYPE, so it has to be 0, 1 or 2 to index bgRes.
            THEME_TYPE = themeInfo.getStyle();
            //标题
            mCtp.setMiddleTitle(themeInfo.getTitle());
            //logo
            if (TextUtils.isEmpty(themeInfo.getLogoUri())) {
                // A null or empty logo URI falls back to the built-in resource id; otherwise the
                // image is loaded from the parsed URI.
                mClickLogo.setImageResource(themeInfo.getLogoResId());
            } else {
                ImageUtils.INSTANCE.showImage(getContext(), Uri.parse(themeInfo.getLogoUri()), mClickLogo);
            }
            //背景
            mRlAll.setBackgroundResource(bgRes[THEME_TYPE]);
            // The ripple theme starts its ripple at once, while the rotating themes only build an
            // animator here for isStartAn to start or pause later; each case hides the other two
            // animation views.
            switch (THEME_TYPE) {
                case THEME_ONE:
                    mTvIsReceive.setTextColor(CommonUtils.getResColor(R.color.sonic_tip));//提示文本颜色
                    mTvLink.setTextColor(CommonUtils.getResColor(R.color.anim12_link));//链接颜色
                    rippleBackground.setVisibility(View.VISIBLE);
                    mImgAnim2.setVisibility(View.GONE);//不要动画图片2
                    mImgAnim3.setVisibility(View.GONE);//不要动画图片3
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
        }
    }

    /**
     * Styles the page from CommonUtils.getTheme instead: theme codes 1 to 3 map to THEME_TYPE 0 to
     * 2, so code 3 becomes THEME_THREE; a null theme or code 0 falls back to THEME_ONE and the
     * default title.
     */
    private void initThemeShowType() {
        ThemeBean theme = CommonUtils.getTheme(null);
        if (mRlAll != null) {
            if (theme != null && theme.getThemeCode() != 0) {
                THEME_TYPE = theme.getThemeCode() - 1;
                mCtp.setMiddleTitle(theme.getTitle());
                // With a theme present the logo is logoRes[0] whatever its code.
                mClickLogo.setImageResource(logoRes[0]);
            } else {
                THEME_TYPE = THEME_ONE;
                mCtp.setMiddleTitle(getString(R.string.main_title));
                mClickLogo.setImageResource(logoRes[THEME_TYPE]);
            }
            mRlAll.setBackgroundResource(bgRes[THEME_TYPE]);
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
        }
    }

    private void initRotateAnim(ImageView view) {
        // The previous animator is cancelled and dropped, so only the newest one keeps turning its
        // view.
        if (mRotateAnimator != null) {
            mRotateAnimator.cancel();
            mRotateAnimator = null;
        }
        mRotateAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        // 10000 ms per full turn with a linear interpolator gives a steady 36 degrees per second.
        mRotateAnimator.setDuration(10000);
        mRotateAnimator.setInterpolator(new LinearInterpolator());
        // INFINITE repeats forever. RESTART starts each turn again from 0 degrees.
        mRotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mRotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
    }

    private void initSonicPresenter() {
        // The presenter and the SDK callback registration are created together on the first call
        // only, so repeated calls from onResume and setUserVisibleHint register just once.
        if (mSonicPresenter == null) {
            mSonicPresenter = new SonicPresenter(this.getActivity(), new SonicPresenter.SonicReceiveListener() {
                @Override
                public void onPreStart() {
                    isStartAn(true);
                }

                @Override
                public void onError(String errorType) {
                    Logger.d("errorType = " + errorType);
                    // Only initError and startError show a toast; every error, those two included,
                    // then stops the animation.
                    if (errorType.equals("initError")
                            || errorType.equals("startError")) {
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
        //返回时，重置摇一摇点击状态
        WebViewActivity.Companion.setFromShake(false);
        // Presenter creation and theme and API setup wait until the page is visible; the start
        // call below does nothing while hidden or before a presenter exists.
        if (mIsVisibleToUser) {
            initSonicPresenter();
            mMainActivity.initThemeAndApi();
        }
        tryToStartReceiveSonic(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recording stops whenever the fragment leaves the foreground; onResume starts it again.
        if (mSonicPresenter != null) {
            mSonicPresenter.stopReceive();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On a first start the presenter may not exist yet, since it is built in onResume or after
        // the visibility delay, so the permission check is skipped then.
        if (mIsVisibleToUser && mSonicPresenter != null) {
            mSonicPresenter.checkPermission();
        }
    }

    /**
     * Shared guard: acts only while visible and once the presenter exists, and otherwise drops the
     * call silently.
     */
    private void tryToStartReceiveSonic(boolean shouldStart) {
        if (mIsVisibleToUser && mSonicPresenter != null) {
            Log.d(TAG, "tryToStartReceiveSonic: tryToStartReceiveSonic: " + mIsVisibleToUser);
            mSonicPresenter.startReceive(shouldStart);
        }
    }

    @Override
    protected void initView() {

        RxBarUtils.setMarginStatusBar(mCtp);
        mRlAll = getLayout().findViewById(R.id.rl_all);
        mClickLogo = getLayout().findViewById(R.id.img_click);
        mClickLogo.setOnClickListener(this);
        mTvIsReceive = getLayout().findViewById(R.id.tv_receive);
        mImgAnim3 = getLayout().findViewById(R.id.img_anim3);
        mImgAnim2 = getLayout().findViewById(R.id.img_anim2);
        rippleBackground = getLayout().findViewById(R.id.ripple_bg);

        mTvLink = getLayout().findViewById(R.id.tv_link);
        // setFlags replaces the paint's whole flag set with the underline flag alone.
        mTvLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvLink.setOnClickListener(this);

        getLayout().findViewById(R.id.btn_toscan).setOnClickListener(this);

        //微信小程序入口
        mBtnWxProgram = findView(R.id.btnWxProgram);
        //检查是否安装微信
        if (CommonUtils.checkAppInstalled(getContext(), "com.tencent.mm")) {
            // The button is shown only when the checked package is installed; otherwise it keeps
            // the visibility set in the layout.
            mBtnWxProgram.setVisibility(View.VISIBLE);
            mBtnWxProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WXLaunchMiniProgramHelp.INSTANCE.launchMiniProgram("gh_000000000000", "");
                }
            });
        }

        findView(R.id.viewPai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the fixed page in the SDK's web view activity.
                OifiuiWebviewActivity.start(getContext(), "https://www.vendor.example/col.jsp?id=136");
            }
        });


    }

    /**
     * Records the receiving state that onClick reads. For the rotating themes, mRotateAnimator
     * must already have been built by updateTheme.
     */
    private void isStartAn(boolean isStartAn) {
        this.isStartAn = isStartAn;
        // Only the ripple theme and the two rotating themes are handled; any other THEME_TYPE just
        // updates the field.
        switch (THEME_TYPE) {
            case THEME_ONE:
                if (isStartAn) {
                    rippleBackground.startRippleAnimation();
                    mTvIsReceive.setText(R.string.sonic_receive);
                } else {
                    mTvIsReceive.setText(R.string.sonic_pause);
                    rippleBackground.stopRippleAnimation();
                }
                return;
            case THEME_TWO:
            case THEME_THREE:
                if (isStartAn) {
                    // A new or cancelled animator starts from 0 degrees; an animator that has
                    // already started is resumed only if it is paused, which needs API 19 (KITKAT)
                    // or later.
                    if (!mRotateAnimator.isStarted()) {
                        mRotateAnimator.start();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (mRotateAnimator.isPaused()) {
                                mRotateAnimator.resume();
                            }
                        }
                    }
                    mTvIsReceive.setText(R.string.sonic_receive);
                } else {
                    // From API 19 on, pause keeps the current angle so resume carries on from
                    // there; below that, cancel stops it and the next start begins again at 0
                    // degrees.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mRotateAnimator.pause();
                    } else {
                        mRotateAnimator.cancel();
                    }
                    mTvIsReceive.setText(R.string.sonic_pause);
                }
                return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toscan:
                mMainActivity.setVpSelect(MainActivity.FRAGMENT_QR);
                break;
            case R.id.tv_link:
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    WebViewActivity.Companion.startFromShake(getActivity(), "http://activity.vendor.example/super-G/views/", false, false);
                }
                break;
            case R.id.img_click:
                // A tap toggles receiving: it starts only when neither isReceiving nor isStartAn
                // reports an active state, and any other state stops it; for example isReceiving
                // false with isStartAn true still stops.
                if (!mSonicPresenter.isReceiving() && !isStartAn) {
                    mSonicPresenter.startReceive(false);
                } else {
                    mSonicPresenter.stopReceive();
                }
                break;
        }
    }


    @Override
    public int getPageTitle() {
        // Sets the left and right bar labels each time the title is requested.
        mCtp.setLeftTitle(R.string.setting);
        mCtp.setRightTitle(R.string.history);
        return R.string.main_title;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint: setUserVisibleHint: " + isVisibleToUser);
        // Stored before anything else so the delayed runnable and later lifecycle calls see the
        // latest visibility.
        mIsVisibleToUser = isVisibleToUser;
        // When hidden, a presenter that exists is stopped at once; when shown, the runnable waits
        // 200 ms, builds the presenter if needed and starts receiving, on the Looper of the thread
        // that called this method.
        if (!isVisibleToUser) {
            if (mSonicPresenter != null) {
                mSonicPresenter.stopReceive();
            }
        } else {
            //延时初始化并开始接收
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page may have been swiped away again within the delay.
                    if (!mIsVisibleToUser) {
                        return;
                    }
                    initSonicPresenter();
                    // initSonicPresenter has just made sure the presenter exists, so this call
                    // never sees null.
                    mSonicPresenter.startReceive(true);
                }
            }, 200);
        }
    }

    @Override
    protected void topLeftClickAction() {
        super.topLeftClickAction();
        startActivity(new Intent(mContext, SettingActivity.class));
    }

    @Override
    protected void topRightClickAction() {
        super.topRightClickAction();
        HistoryActivity.start(mContext, true);
    }


    @Override
    public void onStartReceive() {
        // The SDK reports that receiving started, the same path the presenter's onPreStart takes.
        isStartAn(true);
    }

    @Override
    public void onStopReceive() {
        isStartAn(false);
    }

    @Override
    public void onReceiveResult(SoundData data) {
        Log.e(TAG, "onReceiveResult: oifiuisdk result" + CommonUtils.getGson().toJson(data));
        // Content that toMiniProgram recognises is handled here; any other result goes to the
        // SDK's own handling.
        if (!toMiniProgram(data)) {
            OifiUiSDK.getInstance().doByOifiUi(data);
        }

    }

    @Override
    public void onReceiveError(SoundData soundData) {
        String errCode = soundData.getErrCode();
        Logger.e("onReceiveError errCode = " + errCode, TAG);

        // Any code except SDK_RECORDING_ERROR restarts receiving, and the two missing-permission
        // codes also trigger a permission check, so both calls run for them.
        if (!"SDK_RECORDING_ERROR".equals(errCode)) {
            mSonicPresenter.startReceive(false);
        }
        if (errCode.equals("SDK_LACK_LOCATION_PERMISSION") || errCode.equals("SDK_LACK_PHONE_PERMISSION")) {
            mSonicPresenter.checkPermission();
        }
    }

    /**
     * Prefix that marks received content as a mini-program link.
     */
    private final String TO_MINI_PROGRAM_TAG = "https://miniprogram-";

    /**
     * Example: content TO_MINI_PROGRAM_TAG + "abc.com/pages/x&__soundbusuid__42" splits on ".com/"
     * into TO_MINI_PROGRAM_TAG + "abc" and "pages/x&__soundbusuid__42"; removing the prefix gives
     * appId "abc", and cutting at "&__soundbusuid__" gives path "pages/x".
     */
    private boolean toMiniProgram(SoundData data) {

        if (data == null || data.getContent() == null) {

            return false;
        }
        String content = data.getContent();

        if (content != null && content.startsWith(TO_MINI_PROGRAM_TAG)) {

            String[] split = content.split(".com/");
            // If there is no ".com/", the split yields a single part, the method returns false and
            // the SDK handles the content.
            if (split.length > 1) {

                String appId = split[0].replace(TO_MINI_PROGRAM_TAG, "");
                String path = split[1].split("&__soundbusuid__")[0];
                Log.e("LOG", appId + ":" + path);
                WXLaunchMiniProgramHelp.INSTANCE.launchMiniProgram(appId, path);
                return true;

            }
        }

        return false;
    }
}
