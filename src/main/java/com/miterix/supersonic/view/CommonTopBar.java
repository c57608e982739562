package com.miterix.supersonic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miterix.supersonic.R;

/**
 * 一级目录自定义topbar
 */
public class CommonTopBar extends RelativeLayout {

    public RelativeLayout left_rl;
    public RelativeLayout middle_rl;
    public RelativeLayout right_rl;
    private TextView leftTxt;
    private ImageView leftImg;
    private TextView middleTxt;
    private TextView middle_left_Txt;
    private TextView rightTxt;
    private ImageView rightImg;
    private RelativeLayout topLayout;
    private TextView mTvBack;

    /**
     * The two-argument constructor inflates the bar and applies the default attributes.
     */
    public CommonTopBar(Context context) {
        this(context, null);
    }

    public CommonTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Attributes are read by position in the R.styleable.CommonTopBar array. Changing the declared
     * attributes can shift which value each index returns.
     */
    public CommonTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTopBar);
        String titleaddress = a.getString(7);
        String leftTxt = a.getString(6);
        String rightTxt = a.getString(11);
        String middle_left_txt = a.getString(9);
        int middletextColor = a.getColor(8, context.getResources().getColor(R.color.white));
        int rightTextColor = a.getColor(4, context.getResources().getColor(R.color.white));
        int titleLeftTextColor = a.getColor(2, context.getResources().getColor(R.color.white));
        int layoutbackgroumd = a.getColor(12, context.getResources().getColor(R.color.black));
        // A size of 0 means the attribute was absent, and the size setters skip 0 so the layout's
        // own size stays.
        float middletextsize= a.getDimensionPixelSize(10, 0);
        float righttextsize= a.getDimensionPixelSize(5, 0);
        float lefttextsize= a.getDimensionPixelSize(3, 0);
        Drawable leftImgDrawable = a.getDrawable(0);
        Drawable rightImgDrawable = a.getDrawable(1);
        // All values are read before recycling, because the TypedArray must not be used
        // afterwards.
        a.recycle();
        // Order matters here: a middle-left text set after the middle title hides the middle
        // title. A drawable applied after the left or right text replaces that text with the
        // image.
        setMiddleTitle(titleaddress);
        setMiddleLeftTitle(middle_left_txt);
        setLeftTitle(leftTxt);
        setRightTitle(rightTxt);
        setMiddleTextColor(middletextColor);
        setMiddleTextSize(middletextsize);
        setTitleRightTextColor(rightTextColor);
        setTitleLeftTextColor(titleLeftTextColor);
        setRightTextSize(righttextsize);
        setLeftTextSize(lefttextsize);
        setLeftDrawable(leftImgDrawable);
        setRightDrawable(rightImgDrawable);
        setLayoutBackground(layoutbackgroumd);
    }

    /**
     * A color of 0 leaves the layout's own background untouched.
     */
    public void setLayoutBackground(int layoutbackground){
        if (layoutbackground != 0){
            topLayout.setBackgroundColor(layoutbackground);
        }
    }

    public void setMiddleTextColor(int middleTextColor) {
        if (middleTextColor != 0 || middleTextColor != -1 ){
            middleTxt.setTextColor(middleTextColor);
        }
    }

    private void setMiddleTextSize(float middletextsize) {
        if (middletextsize != 0) {
            middleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, middletextsize);
        }
    }

    private void setTitleLeftTextColor(int titleLeftTextColor) {
        if (titleLeftTextColor!=0 || titleLeftTextColor != -1){
            leftTxt.setTextColor(titleLeftTextColor);
        }
    }

    private void setLeftTextSize(float lefttextsize) {
        if (lefttextsize != 0){
            leftTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, lefttextsize);
        }
    }
    
    private void setTitleRightTextColor(int rightTextColor) {
        if (rightTextColor!=0 || rightTextColor != -1){
            rightTxt.setTextColor(rightTextColor);
        }
    }

    private void setRightTextSize(float textSize) {
        if (textSize != 0){
            rightTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * This must run before any setter, since every view field is null until it is looked up here.
     * The ids must exist in topbar_common.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.topbar_common, this);
        topLayout = findViewById(R.id.top_layout);
        left_rl = findViewById(R.id.layout_left);
        leftImg = findViewById(R.id.left_img);
        leftTxt = findViewById(R.id.letf_txt);
        middle_rl = findViewById(R.id.layout_middle);
        middleTxt = findViewById(R.id.mdiddle_title_txt);
        middle_left_Txt = findViewById(R.id.mdiddle_title_left_txt);
        right_rl = findViewById(R.id.layout_right);
        rightTxt = findViewById(R.id.tv_right);
        rightImg = findViewById(R.id.right_img);
        mTvBack = findViewById(R.id.tv_back);
    }

    private void setLeftDrawable(Drawable leftImg_Drawavle) {
        if (leftImg_Drawavle != null) {
            leftImg.setImageDrawable(leftImg_Drawavle);
            setLeftImgVisibility(true);
            setLeftTextVisibility(false);
        }
    }

    private void setRightDrawable(Drawable rightImg_Drawavle) {
        if (rightImg_Drawavle != null) {
            rightImg.setImageDrawable(rightImg_Drawavle);
            setRightImgVisibility(true);
            setRightTextVisibility(false);
        }
    }

    /**
     * Only -1 is skipped; every other value is looked up as a drawable resource.
     */
    public void setLeftBackgroundResource(int id){
        if(id!=-1){
            Drawable drawable=getResources().getDrawable(id);
            leftImg.setImageDrawable(drawable);
            setLeftImgVisibility(true);
            setLeftTextVisibility(false);
        }
    }

    public void setRightBackgroundResource(int id){
        if(id!=-1){
            Drawable drawable=getResources().getDrawable(id);
            rightImg.setImageDrawable(drawable);
            setRightImgVisibility(true);
            setRightTextVisibility(false);
        }
    }

    public void setOnLeftListener(OnClickListener onClickListener) {
        left_rl.setOnClickListener(onClickListener);
    }

    public void setOnMiddleListener(OnClickListener onClickListener) {
        middle_rl.setOnClickListener(onClickListener);
    }

    public void setOnRightListener(OnClickListener onClickListener) {
        right_rl.setOnClickListener(onClickListener);
    }

    public void setMiddleTitle(String address) {
        if (!TextUtils.isEmpty(address)) {
            middleTxt.setText(address);
            setMiddleLeftVisibility(false);
            setMiddleVisibility(true);
        }
    }

    /**
     * Unlike the String overload, there is no empty check here; the text is always set and the
     * middle title always shown.
     */
    public void setMiddleTitle(int titleId) {
            middleTxt.setText(titleId);
            setMiddleLeftVisibility(false);
            setMiddleVisibility(true);
    }
    public void setMiddleLeftTitle(String err) {
        if (!TextUtils.isEmpty(err)) {
            middle_left_Txt.setText(err);
            setMiddleLeftVisibility(true);
            setMiddleVisibility(false);
        }
    }

    public void setRightTitle(int titleId) {
        rightTxt.setText(titleId);
        setRightImgVisibility(false);
        setRightTextVisibility(true);
    }

    public void setRightTitle(String err) {
        if (!TextUtils.isEmpty(err)) {
            rightTxt.setText(err);
            setRightImgVisibility(false);
            setRightTextVisibility(true);
        }
    }

    public void setLeftTitle(int titleId) {
        leftTxt.setText(titleId);
        setLeftImgVisibility(false);
        setLeftTextVisibility(true);

    }

    public void setLeftTitle(String err) {
        if (!TextUtils.isEmpty(err)) {
            leftTxt.setText(err);
            setLeftImgVisibility(false);
            setLeftTextVisibility(true);
        }
    }

    public void setLeftTextVisibility(boolean isVisibility) {
        leftTxt.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    public void setRightTextVisibility(boolean isVisibility) {
        rightTxt.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * When the image is shown, mTvBack is INVISIBLE rather than GONE, so it still takes up its
     * space in the layout.
     */
    public void setLeftImgVisibility(boolean isVisibility) {
        leftImg.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        mTvBack.setVisibility(isVisibility ? View.INVISIBLE : View.GONE);
    }

    public void setRightImgVisibility(boolean isVisibility) {
        rightImg.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置中间文字的展示隐藏
     */
    public void setMiddleVisibility(boolean isVisibility) {
        middleTxt.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }
    /**
     * 设置中间左侧文字的展示隐藏
     */
    public void setMiddleLeftVisibility(boolean isVisibility) { middle_left_Txt.setVisibility(isVisibility ? View.VISIBLE : View.GONE);}

    public void setLeftLayoutVisibility(boolean isVisibility) { left_rl.setVisibility(isVisibility ? View.VISIBLE : View.GONE);}

    public void setRightLayoutVisibility(boolean isVisibility) {
        right_rl.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * This always reads the middle title, even when the middle-left text is the one on display.
     */
    public String getTitle() {
        return middleTxt.getText().toString().trim();
    }


}
