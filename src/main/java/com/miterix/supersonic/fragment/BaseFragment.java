/*
 * Provides a base fragment that inflates a shared title-bar layout, places a subclass's own
 * content layout inside it, and runs subclass setup in a fixed order. onViewCreated first finds
 * the common views and adds the content layout, then calls initView, initTitleBar and initData.
 * Because of this order, subclass hooks can look up their views through findView or getLayout and
 * can use the title bar. Most title-bar setters do nothing while the bar is absent, and left and
 * right bar clicks are routed to overridable hooks.
 */
package com.miterix.supersonic.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.miterix.supersonic.R;
import com.miterix.supersonic.view.CommonTopBar;
import com.miterix.ui.oifisdk.view.MyViewPager;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener with an empty onClick, so subclasses can pass this as the
 * listener for their views and override onClick to handle them.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected CommonTopBar mCtp;
    private View mDividerLine;
    protected LinearLayout mLlContainer;
    private View mCustomContentView;
    private FrameLayout mFlContainer;
    private MyViewPager mVpCommonBase;
    protected Activity mContext;
    /**
     * Root view, inflated once per view lifecycle; onCreateView reuses it while set, and
     * onDestroyView clears it.
     */
    protected View mLayout;

    @Override
    public void onClick(View v) {

    }

    /**
     * Retained fragments keep their fields across recreation, but not their views: onDestroyView
     * drops mLayout, so each new view is inflated with the current activity.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);//使其在屏幕旋转的时候，状态不变，界面不重新加载
        if (mLayout != null) {
            return mLayout;
        }
        mLayout = inflater.inflate(R.layout.activity_base_title, container, false);
        return mLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("currentFragment", this.getClass().getSimpleName());
        // mContext is set only here, so it is null until the first view has been created.
        mContext = getActivity();
        // The order matters: initBaseView finds mCtp and inserts the content layout before
        // initView looks up its views. initTitleBar then calls getPageTitle, which subclasses may
        // use to configure mCtp.
        initBaseView();
        initView();
        initTitleBar();
        initData();
    }

    /**
     * Returns null before the layout is inflated. The view is not checked against T, so a wrong T
     * fails at the caller's assignment, not here.
     */
    public <T extends View> T findView(int resourceViewId) {
        if (mLayout == null) {
            return null;
        }
        return mLayout.findViewById(resourceViewId);
    }

    private void initContainerView() {
        // A value of 0 means no content layout and leaves the container empty, as with
        // BaseSonicFragment.
        int layoutRes = getLayoutRes();
        if (layoutRes == 0) {
            return;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Inflated against mLlContainer without attaching, then added with MATCH_PARENT params
        // that replace the ones read from the layout root; mLlContainer must already have been set
        // by initBaseView.
        mCustomContentView = LayoutInflater.from(getContext()).inflate(layoutRes, mLlContainer, false);
        mLlContainer.addView(mCustomContentView, lp);
    }

    protected abstract int getLayoutRes();

    /**  init common view */
    protected void initBaseView() {
        // Here getView returns the view from onCreateView, which is mLayout; a null view leaves
        // every common field null, and the guarded title setters then do nothing.
        View view = getView();
        if (view == null) {
            return;
        }
        mLlContainer = view.findViewById(R.id.ll_base_container);
        mCtp = view.findViewById(R.id.toolbar);
        mDividerLine = view.findViewById(R.id.divider_line);
        mVpCommonBase = view.findViewById(R.id.vp_common_base);
        mFlContainer = view.findViewById(R.id.fl_container);
        // The bar listeners are set here before the content is added, and initTitleBar sets them
        // again later.
        initTopBar();
        initContainerView();
    }

    protected void setViewPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // A null listener is ignored; a non-null one needs the layout to contain vp_common_base.
        if (listener != null) {
            mVpCommonBase.addOnPageChangeListener(listener);
        }
    }

    protected void initTopBar() {
        if (mCtp != null) {
            mCtp.setOnLeftListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            topLeftClickAction();
                        }
                    });
            mCtp.setOnRightListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            topRightClickAction();
                        }
                    });
        }
    }

    protected void setLeftText(String leftText) {
        if (mCtp != null) {
            mCtp.setLeftTitle(leftText);
        }
    }

    protected void topLeftClickAction() {

    }

    protected void topRightClickAction() {

    }

    public void setMiddleTitle(int resourceId) {
        // Resource ids are positive, so 0, as returned by a page without a title, leaves the
        // current title in place.
        if (mCtp != null && resourceId > 0) {
            mCtp.setMiddleTitle(resourceId);
        }
    }

    public void setMiddleTitle(String text) {
        // Null or empty text leaves the current title unchanged.
        if (mCtp != null && !TextUtils.isEmpty(text)) {
            mCtp.setMiddleTitle(text);
        }
    }

    public void setRightLayoutVisibility(boolean visibility) {
        if (mCtp != null) {
            mCtp.setRightLayoutVisibility(visibility);
        }
    }

    public void setRightBgImg(int resId) {
        if (mCtp != null) {
            mCtp.setRightBackgroundResource(resId);
        }
    }

    public void setRightTitle(String text) {
        if (mCtp != null) {
            mCtp.setRightTitle(text);
        }
    }

    public void setRightTitle(int resId) {
        if (mCtp != null) {
            mCtp.setRightTitle(resId);
        }
    }

    public void setRightTitleTextColor(int resId) {
        if (mCtp != null) {
            // The value is passed to setTextColor as a color; 0 and 0xffffffff both leave the
            // color as it is.
            TextView tvRight = findView(R.id.tv_common_right);
            if (resId != 0 && resId != 0xffffffff) {
                tvRight.setTextColor(resId);
            }
        }
    }

    public void hideTitleBar() {
        // Hides the bar and its divider together, so both views must exist in the layout.
        mCtp.setVisibility(View.GONE);
        mDividerLine.setVisibility(View.GONE);
    }

    public void showTitleBar() {
        mCtp.setVisibility(View.VISIBLE);
        mDividerLine.setVisibility(View.VISIBLE);
    }

    protected View getLayout() {
        return mLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the layout from its old container, if it still has one, and drops it, so that
        // neither its views nor their activity outlive this view.
        if (mLayout != null && mLayout.getParent() != null) {
            ((ViewGroup) mLayout.getParent()).removeView(mLayout);
        }
        mLayout = null;
    }

    public void hideBackIcon(){
        if (mCtp!=null){
            mCtp.setLeftImgVisibility(false);
        }
    }

    public void hideDivideLine(){
        mDividerLine.setVisibility(View.GONE);
    }

    public void showDivideLine(){
        mDividerLine.setVisibility(View.VISIBLE);
    }


    public void showBackIcon() {
        if (mCtp != null) {
            mCtp.setLeftImgVisibility(true);
        }
    }

    public MyViewPager getViewPage() {
        return mVpCommonBase;
    }

    public void initTitleBar() {
        // Sets the bar listeners again, then the title from getPageTitle; a page that returns 0
        // keeps the layout's own title.
        initTopBar();
        setMiddleTitle(getPageTitle());
    }

    /**
     * 初始化各种控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();
    /*
     * set page title back @StringRes
     * */
    public abstract int getPageTitle();

    /**
     * Default for pages without child fragments; it returns null, not an empty list.
     */
    protected ArrayList<BaseFragment> getDataFragment(){ return null; }
}
