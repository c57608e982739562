/*
 * A title bar view that inflates oifiui_topbar_common into itself and offers setters for its left,
 * middle and right slots, its background and a web-close button. The three-argument constructor
 * reads the oifiui_common_top_bar XML attributes and passes them through the same setters that
 * callers use, so XML and code setup end in the same state. Each side shows either an image or a
 * text: setting a drawable hides that side's text, and setting a non-empty title hides its image.
 * The left and right click listeners are wrapped so they fire only while that side shows
 * something.
 */
package com.miterix.ui.oifisdk.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.LongDef
import androidx.core.content.res.ResourcesCompat

import com.miterix.ui.oifisdk.R

/**
 * custom back Title layout
 */
class CommonTopBar  : RelativeLayout {
    /**
     * Lint uses this to limit setBarStyle arguments to the three constants below. The constants
     * are Long values so that they match LongDef.
     */
    @LongDef(STYLE_WHITE, STYLE_BLACK, STYLE_TRANSPARENT) @Retention (AnnotationRetention.SOURCE)
    annotation class BarStyle

    companion object {
        const val STYLE_WHITE = 0L
        const val STYLE_BLACK = 1L
        const val STYLE_TRANSPARENT = 2L
    }

    /**
     * Both shorter constructors chain to the three-argument one, so every path inflates the layout
     * and reads the attributes.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The layout must be inflated first, because every setter finds its child views with
     * findViewById; before inflation the null-safe calls would do nothing, and calls like
     * setWebFinishVisibility would fail.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
        // The web-close button starts hidden, and its margin view starts GONE.
        setWebFinishVisibility(false)
        //默认参数引入
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.oifiui_common_top_bar)
        val middleTitle = attributes.getString(R.styleable.oifiui_common_top_bar_oifiui_tittle_middle)
        val leftTitle = attributes.getString(R.styleable.oifiui_common_top_bar_oifiui_tittle_left)
        val rightTitle = attributes.getString(R.styleable.oifiui_common_top_bar_oifiui_tittle_right)

        val defaultColor = ResourcesCompat.getColor(context.resources, R.color.oifiui_topbar_text_color, null)
        val middleColor = attributes.getColor(R.styleable.oifiui_common_top_bar_oifiui_tittle_middle_color, defaultColor)
        val rightColor = attributes.getColor(R.styleable.oifiui_common_top_bar_oifiui_title_right_color, defaultColor)
        val leftColor = attributes.getColor(R.styleable.oifiui_common_top_bar_oifiui_title_left_color, defaultColor)
        val barBackground = attributes.getColor(R.styleable.oifiui_common_top_bar_oifiui_top_bg, ResourcesCompat.getColor(context.resources, R.color.oifiui_topbar_bg_color, null))

        // A size of 0 means the attribute was not set; the size setters skip 0, so the size from
        // the layout stays.
        val middleTitleSize = attributes.getDimensionPixelSize(R.styleable.oifiui_common_top_bar_oifiui_tittle_middle_size, 0)
        val rightTitleSize = attributes.getDimensionPixelSize(R.styleable.oifiui_common_top_bar_oifiui_title_right_size, 0)
        val leftTitleSize = attributes.getDimensionPixelSize(R.styleable.oifiui_common_top_bar_oifiui_title_left_size, 0)
        val leftImage = attributes.getDrawable(R.styleable.oifiui_common_top_bar_oifiui_img_left)
        val rightImage = attributes.getDrawable(R.styleable.oifiui_common_top_bar_oifiui_img_right)

        // The TypedArray must not be read after recycle, so all values are copied out above this
        // line.
        attributes.recycle()

        // A null middle title clears the text but still shows the view. Null left or right titles
        // are ignored, so those slots keep their state from the layout.
        setMiddleTitle(middleTitle)
        setLeftTitle(leftTitle)
        setRightTitle(rightTitle)
        setMiddleTextColor(middleColor)
        setMiddleTextSize(middleTitleSize.toFloat())
        setTitleRightTextColor(rightColor)
        setTitleLeftTextColor(leftColor)
        setRightTextSize(rightTitleSize.toFloat())
        setLeftTextSize(leftTitleSize.toFloat())
        // An image attribute replaces the title; without one, the title stays.
        if (leftImage != null) setLeftDrawable(leftImage)
        if (rightImage != null) setRightDrawable(rightImage)
        // barBackground falls back to oifiui_topbar_bg_color. If the attribute is set to color 0,
        // setLayoutBackground ignores it and the layout's own background stays.
        setLayoutBackground(barBackground)
    }

    /**
     * set barstyle
     * @param newStyle 0:白色 1：黑色 2：透明
     */
    fun setBarStyle(@BarStyle newStyle: Long ){
        // There is no else branch, so any other value changes nothing.
        when(newStyle){
            STYLE_WHITE-> {
                setLayoutBackground(Color.WHITE)
                setMiddleTextColor(Color.BLACK)
                setTitleLeftTextColor(Color.BLACK)
                setTitleRightTextColor(Color.BLACK)
            }
            STYLE_BLACK-> {
                setLayoutBackground(Color.BLACK)
                setMiddleTextColor(Color.WHITE)
                setTitleLeftTextColor(Color.WHITE)
                setTitleRightTextColor(Color.WHITE)
            }
            STYLE_TRANSPARENT -> {
                // setLayoutBackground 忽略 0，透明背景需直接设置
                findViewById<LinearLayout>(R.id.top_layout)?.setBackgroundColor(Color.TRANSPARENT)
                setMiddleTextColor(Color.WHITE)
                setTitleLeftTextColor(Color.WHITE)
                setTitleRightTextColor(Color.WHITE)
            }
        }
    }

    private fun initView(context: Context){
        View.inflate(context, R.layout.oifiui_topbar_common,this)
    }

    /**
     * A value of 0 is skipped, so Color.TRANSPARENT (also 0) cannot be applied through this
     * method.
     */
    fun setLayoutBackground(background:Int){
        if(background != 0){
            (findViewById<LinearLayout>(R.id.top_layout))?.setBackgroundColor(background)
        }
    }

    fun setLayoutBackgroundRes(@DrawableRes backgroundRes:Int){
        if(backgroundRes != 0){
            (findViewById<LinearLayout>(R.id.top_layout))?.setBackgroundResource(backgroundRes)
        }
    }

    fun setMiddleTextColor(color: Int) {
        findViewById<TextView>(R.id.tv_middle_title)?.setTextColor(color)
    }

    /**
     * The size is in pixels; for example 48f sets a 48px text size. A size of 0 leaves the current
     * size.
     */
    fun setMiddleTextSize(size: Float) {
        if(size!=0F)
            findViewById<TextView>(R.id.tv_middle_title)?.setTextSize(TypedValue.COMPLEX_UNIT_PX,size)
    }

    private fun setTitleLeftTextColor(color: Int) {
        findViewById<TextView>(R.id.left_txt)?.setTextColor(color)
    }

    private fun setLeftTextSize(size: Float) {
        if(size!=0F)
            findViewById<TextView>(R.id.left_txt)?.setTextSize(TypedValue.COMPLEX_UNIT_PX,size)
    }

    private fun setTitleRightTextColor(color: Int) {
         findViewById<TextView>(R.id.right_txt)?.setTextColor(color)
    }

    private fun setRightTextSize(size: Float) {
        if(size!=0F)
            findViewById<TextView>(R.id.right_txt)?.setTextSize(TypedValue.COMPLEX_UNIT_PX,size)
    }

    /**
     * Shows the image and hides the left text, so the slot then holds only the image.
     */
    fun setLeftDrawable(drawable: Drawable?) {
        findViewById<ImageView>(R.id.left_img)?.setImageDrawable(drawable)
        setLeftImgVisibility(true)
        setLeftTextVisibility(false)
    }

    fun setLeftDrawable(@DrawableRes imgResId: Int ) {
        findViewById<ImageView>(R.id.left_img)?.setImageResource(imgResId)
        setLeftImgVisibility(true)
        setLeftTextVisibility(false)
    }


    private fun setRightDrawable(drawable: Drawable?) {
        findViewById<ImageView>(R.id.right_img)?.setImageDrawable(drawable)
        setRightImgVisibility(true)
        setRightTextVisibility(false)
    }

    /**
     * A value of -1 leaves the bar unchanged. Any other id is loaded and shown, and the left text
     * is hidden.
     */
    fun setLeftBackgroundResource(resImgId: Int) {
        if(resImgId != -1){
            val drawable = ResourcesCompat.getDrawable(resources, resImgId,null)
            findViewById<ImageView>(R.id.left_img)?.setImageDrawable(drawable)
            setLeftImgVisibility(true)
            setLeftTextVisibility(false)
        }
    }

    /**
     * An id of 0 only clears the image; it does not change visibility. If right_img was visible,
     * it stays visible and empty, and the right listener still fires.
     */
    fun setRightBackgroundResource(resImgId: Int) {
        if(resImgId != -1){
            if(resImgId==0){
                findViewById<ImageView>(R.id.right_img)?.setImageDrawable(null)
            }else{
                val drawable = ResourcesCompat.getDrawable(resources, resImgId,null)
                findViewById<ImageView>(R.id.right_img)?.setImageDrawable(drawable)
                setRightImgVisibility(true)
                setRightTextVisibility(false)
            }
        }
    }

    // 左侧区域点击，仅在左侧图片或文字可见时回调
    fun setOnLeftListener(listener: View.OnClickListener?=null ) {
        // Visibility is checked at click time, so later show or hide calls take effect without
        // setting the listener again. A null listener installs a handler that does nothing, and
        // each call replaces the earlier handler.
        findViewById<RelativeLayout>(R.id.layout_left).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(findViewById<ImageView>(R.id.left_img).getVisibility()==View.VISIBLE|| findViewById<TextView>(R.id.left_txt).getVisibility()==View.VISIBLE){
                    listener?.onClick(v)
                }
            }

        })

    }

    // 右侧区域点击，仅在右侧图片或文字可见时回调
    fun setOnRightListener(listener: View.OnClickListener?=null) {
        findViewById<RelativeLayout>(R.id.layout_right).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(findViewById<ImageView>(R.id.right_img).getVisibility()==View.VISIBLE|| findViewById<TextView>(R.id.right_txt).getVisibility()==View.VISIBLE){
                    listener?.onClick(v)
                }
            }
        })
    }

    /**
     * setOnWebFinish h5窗口关闭按钮的点击
     */
    fun setOnWebFinishListener(listener: View.OnClickListener?=null) {
        // Unlike the side listeners, this one is attached as is, with no visibility check.
        findViewById<ImageView>(R.id.img_webfinish).setOnClickListener(listener)
    }

    fun setWebFinishIcon(iconRes: Int) {
        findViewById<ImageView>(R.id.img_webfinish).setImageResource(iconRes)
    }

    // 中间标题
    fun setMiddleTitle(title: String?) {
        // Empty or null text clears the title, and the view is still made visible.
        if(!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_middle_title)?.setText(title)
        }else {
            findViewById<TextView>(R.id.tv_middle_title)?.setText("")
        }
        setMiddleVisibility(true)
    }

    fun setMiddleTitle(titleId: Int) {
        findViewById<TextView>(R.id.tv_middle_title)?.setText(titleId)
        setMiddleVisibility(true)
    }

    /**
     * The resource-id form always switches the right side to text. The String form below ignores
     * an empty title, so setRightTitle("") leaves the image and any old text in place.
     */
    fun setRightTitle(textId: Int) {
        findViewById<TextView>(R.id.right_txt)?.setText(textId)
        setRightImgVisibility(false)
        setRightTextVisibility(true)
    }

    fun setRightTitle(title: String?) {
        if(!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.right_txt)?.setText(title)
            setRightImgVisibility(false)
            setRightTextVisibility(true)
        }
    }

    /**
     * Public form of the right text color setter. It skips 0, so a fully transparent color cannot
     * be set here.
     */
    fun setRightTitleTextColor(color: Int) {
        if (color != 0) {
            findViewById<TextView>(R.id.right_txt).setTextColor(color)
        }
    }

    fun setLeftTitle(textId: Int) {
        findViewById<TextView>(R.id.left_txt)?.setText(textId)
        setLeftImgVisibility(false)
        setLeftTextVisibility(true)
    }

    fun setLeftTitle(title: String?) {
        if(!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.left_txt)?.setText(title)
            setLeftImgVisibility(false)
            setLeftTextVisibility(true)
        }
    }

    fun setLeftTextVisibility(visibility:Boolean) {
        findViewById<TextView>(R.id.left_txt)?.setVisibility(if(visibility) View.VISIBLE else View.GONE)
    }

    fun setRightTextVisibility(visibility:Boolean) {
        findViewById<TextView>(R.id.right_txt)?.setVisibility(if(visibility) View.VISIBLE else View.GONE)
    }

    fun setLeftImgVisibility(visibility:Boolean) {
        findViewById<ImageView>(R.id.left_img)?.setVisibility(if(visibility) View.VISIBLE else View.GONE)
    }

    /**
     * Only VISIBLE counts; an INVISIBLE or GONE image returns false.
     */
    fun isLeftImgVisible()= findViewById<ImageView>(R.id.left_img).getVisibility()== View.VISIBLE

    fun setRightImgVisibility(visibility:Boolean) {
        findViewById<ImageView>(R.id.right_img)?.setVisibility(if(visibility) View.VISIBLE else View.GONE)
    }

    fun setMiddleVisibility(visibility:Boolean) {
        findViewById<TextView>(R.id.tv_middle_title)?.setVisibility(if(visibility) View.VISIBLE else View.GONE)
    }

    /**
     * Unlike the drawable and title setters, this shows or hides both the image and the text
     * together, so true can show both at once.
     */
    fun setLeftLayoutVisibility(visibility:Boolean) {
        findViewById<ImageView>(R.id.left_img).setVisibility(if(visibility) View.VISIBLE else View.GONE)
        findViewById<TextView>(R.id.left_txt).setVisibility(if(!visibility) View.GONE else View.VISIBLE)
    }

    fun setRightLayoutVisibility(visibility:Boolean) {
        findViewById<TextView>(R.id.right_txt).setVisibility(if(visibility) View.VISIBLE else View.GONE)
        findViewById<ImageView>(R.id.right_img).setVisibility(if(!visibility) View.GONE else View.VISIBLE)
    }

    /**
     * When shown, img_rightmargin becomes INVISIBLE, so it still takes up its space; when hidden,
     * it becomes GONE and frees that space.
     */
    fun setWebFinishVisibility(visibility: Boolean) {
        findViewById<ImageView>(R.id.img_webfinish).setVisibility(if(visibility) View.VISIBLE else View.GONE)
        findViewById<ImageView>(R.id.img_rightmargin).setVisibility(if(visibility) View.INVISIBLE else View.GONE)
    }

    /**
     * The text is trimmed, so a cleared or blank title returns "".
     */
    fun getTitle(): String {
        return findViewById<TextView>(R.id.tv_middle_title).text.toString().trim()
    }
}
