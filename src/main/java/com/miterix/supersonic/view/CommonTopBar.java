/*
 * Builds a title bar that inflates a fixed layout into itself and exposes left, middle and right
 * regions. The text, image, colors and sizes of these regions can be set from XML attributes or
 * from code. The two-argument constructor reads the styled attributes and passes each one through
 * the same setters that callers use, after initView has looked up every child view. initView must
 * therefore run before any setter. Each side shows either its text or its image, and the middle
 * text and middle-left text likewise hide each other, so the last call decides what is visible.
 */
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

    /**
     * The region containers are public so callers can reach them directly. The click listener
     * setters attach to these containers, not to the text or image views inside them.
     */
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

    /**
     * Unlike the two-argument constructor, this one only inflates the views and reads no
     * attributes.
     */
    public CommonTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Attributes are read through the R.styleable.CommonTopBar_* indexes into the
     * R.styleable.CommonTopBar array.
     */
    public CommonTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTopBar);
        String middleTitle = a.getString(R.styleable.CommonTopBar_tittle_middle);
        String leftTitle = a.getString(R.styleable.CommonTopBar_tittle_left);
        String rightTitle = a.getString(R.styleable.CommonTopBar_tittle_right);
        String middleLeftTitle = a.getString(R.styleable.CommonTopBar_tittle_middle_left);
        // When an attribute is absent, text colors default to the white resource and the
        // background to the black resource.
        int middletextColor = a.getColor(R.styleable.CommonTopBar_tittle_middle_color, context.getResources().getColor(R.color.white));
        int rightTextColor = a.getColor(R.styleable.CommonTopBar_title_right_color, context.getResources().getColor(R.color.white));
        int titleLeftTextColor = a.getColor(R.styleable.CommonTopBar_title_left_color, context.getResources().getColor(R.color.white));
        int layoutBackground = a.getColor(R.styleable.CommonTopBar_top_bg, context.getResources().getColor(R.color.black));
        // Sizes default to 0, which the size setters treat as unset and skip, so the layout's own
        // size is kept.
        float middletextsize= a.getDimensionPixelSize(R.styleable.CommonTopBar_tittle_middle_size, 0);
        float righttextsize= a.getDimensionPixelSize(R.styleable.CommonTopBar_title_right_size, 0);
        float lefttextsize= a.getDimensionPixelSize(R.styleable.CommonTopBar_title_left_size, 0);
        Drawable leftImgDrawable = a.getDrawable(R.styleable.CommonTopBar_img_left);
        Drawable rightImgDrawable = a.getDrawable(R.styleable.CommonTopBar_img_right);
        // Every value is read before recycle, because the TypedArray must not be used after it is
        // returned.
        a.recycle();
        // Order matters here: setMiddleLeftTitle runs after setMiddleTitle, so when both
        // attributes are given, the middle-left text is the one left visible.
        setMiddleTitle(middleTitle);
        setMiddleLeftTitle(middleLeftTitle);
        setLeftTitle(leftTitle);
        setRightTitle(rightTitle);
        setMiddleTextColor(middletextColor);
        setMiddleTextSize(middletextsize);
        setTitleRightTextColor(rightTextColor);
        setTitleLeftTextColor(titleLeftTextColor);
        setRightTextSize(righttextsize);
        setLeftTextSize(lefttextsize);
        // The drawables are applied after the titles, so a side given both an image and a title
        // ends up showing the image.
        setLeftDrawable(leftImgDrawable);
        setRightDrawable(rightImgDrawable);
        setLayoutBackground(layoutBackground);
    }

    public void setLayoutBackground(int layoutbackground){
        // A color of 0 leaves the current background unchanged, so a fully transparent background
        // cannot be set through this method.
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
            // COMPLEX_UNIT_PX is used because getDimensionPixelSize has already converted the
            // attribute to pixels.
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

    private void initView(Context context) {
        // Passing this as root attaches the inflated children to this bar, so the findViewById
        // calls that follow can find them. Every setter relies on these fields being set here.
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

    private void setLeftDrawable(Drawable drawable) {
        if (drawable != null) {
            leftImg.setImageDrawable(drawable);
            setLeftImgVisibility(true);
            setLeftTextVisibility(false);
        }
    }

    private void setRightDrawable(Drawable drawable) {
        if (drawable != null) {
            rightImg.setImageDrawable(drawable);
            setRightImgVisibility(true);
            setRightTextVisibility(false);
        }
    }

    public void setLeftBackgroundResource(int id){
        // -1 means no change. Any other id is loaded as a drawable and replaces the left text with
        // the image.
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

    public void setMiddleTitle(String title) {
        // Null or empty text is ignored and leaves the current state alone. The int overload below
        // has no such check.
        if (!TextUtils.isEmpty(title)) {
            middleTxt.setText(title);
            setMiddleLeftVisibility(false);
            setMiddleVisibility(true);
        }
    }

    public void setMiddleTitle(int titleId) {
            // The resource id is applied and the middle text is shown unconditionally, hiding the
            // middle-left text.
            middleTxt.setText(titleId);
            setMiddleLeftVisibility(false);
            setMiddleVisibility(true);
    }
    public void setMiddleLeftTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            middle_left_Txt.setText(title);
            setMiddleLeftVisibility(true);
            setMiddleVisibility(false);
        }
    }

    public void setRightTitle(int titleId) {
        rightTxt.setText(titleId);
        setRightImgVisibility(false);
        setRightTextVisibility(true);
    }

    public void setRightTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            rightTxt.setText(title);
            setRightImgVisibility(false);
            setRightTextVisibility(true);
        }
    }

    public void setLeftTitle(int titleId) {
        leftTxt.setText(titleId);
        setLeftImgVisibility(false);
        setLeftTextVisibility(true);

    }

    public void setLeftTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            leftTxt.setText(title);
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

    public void setLeftImgVisibility(boolean isVisibility) {
        leftImg.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        // While the image shows, the back label is set to INVISIBLE rather than GONE, so it still
        // takes layout space. Otherwise it is removed from layout.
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

    public String getTitle() {
        // Returns the middle text, trimmed, even when the middle-left text is the one visible.
        return middleTxt.getText().toString().trim();
    }


}
