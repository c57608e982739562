/*
 * Base fragment that inflates a shared layout with a title bar, places a subclass's own layout in
 * its content container, and can show tap-through guide pictures over it. A new layout is inflated
 * for each view lifetime, and onViewCreated then runs a fixed order: content inflation and guide
 * setup, the subclass's initView, title bar setup, then initData. The title bar, divider,
 * placeholder, view pager and background are found by id on the current view each time, so they
 * can only be used while the fragment has a view.
 */
package com.miterix.ui.oifisdk.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.miterix.ui.oifisdk.OifiUiSDK
import com.miterix.ui.oifisdk.R
import com.miterix.ui.oifisdk.config.OifiuiConstants
import com.miterix.ui.oifisdk.utils.Logger
import com.miterix.ui.oifisdk.view.CommonTopBar
import com.miterix.ui.oifisdk.view.MyViewPager

abstract class BaseOifiFragment : Fragment(), View.OnClickListener, ITitleBarAction {

    /**
     * Set to the hosting activity in onViewCreated, so it is null before then.
     */
    protected var mContext: Context? = null
    /**
     * Holds the inflated shared layout; it is null before onCreateView and after onDestroyView,
     * and findView returns null while it is.
     */
    protected var layout: View? = null
    private var mCustomContentView: View? = null

    private var mGuidePictureCount: Int = 0
    private var mGuidePictureList: List<Int>? = null
    /**
     * Stays -1 unless a non-empty guide list is shown, and then points at the picture currently
     * displayed.
     */
    private var mCurrentGuideIndex: Int = -1

    /**
     * 判断当前sdxtype
     */
    fun isSdxType(): Boolean {
        return OifiUiSDK.getUIType() == OifiuiConstants.EXTRA_UI_TYPE_SDX
    }

    /**
     * 更新参数
     */
    open fun updateArgument(args: Bundle?) {}

    /**
     * 是否需要引导页
     */
    open fun needToGuide(): Boolean {
        return false
    }

    /**
     * The default list is empty, so a subclass that returns true from needToGuide without
     * overriding this shows no guide.
     */
    protected open fun getGuidePictureList(): List<Int>? {
        return mutableListOf<Int>()
    }

    /**
     * The return value decides whether a tap moves to the next picture; isFinish is true when the
     * tap is on the last one.
     */
    protected open fun onGuidePictureClick(index: Int, isFinish: Boolean = false): Boolean= true

    protected fun getViewPage(): MyViewPager {
        // requireView throws if the fragment has no view yet or any more.
        return requireView().findViewById(R.id.vp_common_base)
    }

    /**
     * 加载布局视图
     */
    protected abstract fun getLayoutRes(): Int

    protected fun getDataFragment(): ArrayList<BaseOifiFragment>? {
        return null
    }

    /**
     * toolbar title
     */
    protected open fun getPageTitle(): Int = 0

    /**
     * 初始化视图
     */
    protected abstract fun initView()

    /**
     * 初始化数据
     */
    protected open fun initData() {}

    /**
     * 监听器事件处理
     */
    override fun onClick(view: View) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        retainInstance = true
        // With retainInstance, the fragment survives a configuration change, but onDestroyView
        // drops its view, so each creation inflates a new one.
        if (layout != null) {
            return layout
        }
        layout = inflater.inflate(R.layout.oifiui_fragment_base_title, container, false)
        return layout
    }

    /**
     * initView runs after the content layout has been added, so a subclass can find its own views
     * there; initData comes last, after the title bar is set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Logger.d(javaClass.simpleName, "currentFragment")
        mContext = activity

        //界面公共初始化
        initBaseView()

        //初始化Fragment
        initView()

        //初始化标题栏
        initTitleBar()

        //初始化数据
        initData()
    }

    /**
     * 布局未创建时返回null
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(resId: Int): T? {
        // The cast is unchecked, so T must match the class of the view with that id.
        return if (layout == null) null else layout!!.findViewById<View>(resId) as T
    }

    /**
     * 加载layout
     */
    private fun initContainerView() {
        val layoutRes = getLayoutRes()
        // A layout id of 0 adds no content, but the guide pictures are still set up.
        if (layoutRes == 0) return
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // Inflated without a parent, so the view gets the MATCH_PARENT params given here when it
        // is added.
        mCustomContentView = View.inflate(activity, layoutRes, null)
        requireView().findViewById<LinearLayout>(R.id.ll_content_container).addView(mCustomContentView, params)
    }

    /**
     * 初始化Fragment
     */
    private fun initBaseView() {
        initContainerView()
        //初始化引导页
        if (needToGuide()) {
            mGuidePictureList = getGuidePictureList()
            // Example: with three pictures, the first two taps (if the callback returns true) move
            // to index 1 and then 2, and the third tap, at index 2, is the finishing one and hides
            // the image.
            mGuidePictureList?.let {
                if (it.isNotEmpty()) {
                    mCurrentGuideIndex = 0
                    mGuidePictureCount = it.size
                    requireView().findViewById<ImageView>(R.id.iv_base_guide).setImageResource(it[mCurrentGuideIndex])
                    requireView().findViewById<ImageView>(R.id.iv_base_guide).setOnClickListener {
                        //页面点击回调，用户实现具体自己处理什么逻辑显示的图片，隐藏图片
                        val isFinish =  mCurrentGuideIndex >=  (mGuidePictureCount - 1)
                        val result = onGuidePictureClick(mCurrentGuideIndex, isFinish)
                        // Returning false keeps the current picture, but on the last picture the
                        // image is hidden whatever the callback returns.
                        if (result && !isFinish) {
                            mCurrentGuideIndex++
                            requireView().findViewById<ImageView>(R.id.iv_base_guide).setImageResource(mGuidePictureList!![mCurrentGuideIndex])
                        }
                        //隐藏图片
                        if (isFinish) {
                            requireView().findViewById<ImageView>(R.id.iv_base_guide).visibility = View.GONE
                        }
                    }
                }
            }

        }
    }

    /**
     * 获取标题栏
     */
    override fun getCommonTopTitleBar(): CommonTopBar {
        return requireView().findViewById(R.id.ctb_base_top_bar)
    }

    /**
     * 获取标题栏分割线
     */
    override fun getTitleBarDividerLine(): View {
        return requireView().findViewById(R.id.base_title_divider_line)
    }

    /**
     * 获取标题栏下方的占位符
     */
    override fun getTitleBarPlaceHolder(): View {
        return requireView().findViewById(R.id.place_holder_title_bar)
    }

    /**
     * A null listener is ignored, and each call adds a listener without removing earlier ones.
     */
    protected fun setViewPageChangeListener(onPageChangeListener: ViewPager.OnPageChangeListener?) {
        if (onPageChangeListener != null) {
            requireView().findViewById<MyViewPager>(R.id.vp_common_base).addOnPageChangeListener(onPageChangeListener)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The layout is detached from its old container, if it still has one, and dropped, so the
        // next view is inflated afresh and gets its content added once.
        (layout?.parent as? ViewGroup)?.removeView(layout)
        layout = null
    }

    fun setFragmentBackgroundRes(resId: Int) {
        // Both calls replace the background drawable, so the resource set second is what shows.
        requireView().findViewById<RelativeLayout>(R.id.ll_base_container).setBackgroundColor(Color.TRANSPARENT)
        requireView().findViewById<RelativeLayout>(R.id.ll_base_container).setBackgroundResource(resId)
    }

    fun setFragmentBackgroundColor(color: Int) {
        // The resource is cleared first, since clearing it also drops a colour set before.
        requireView().findViewById<RelativeLayout>(R.id.ll_base_container).setBackgroundResource(0)
        requireView().findViewById<RelativeLayout>(R.id.ll_base_container).setBackgroundColor(color)
    }

    private fun initTitleBar() {
        // This runs after initView, so the title from getPageTitle is set after the subclass's own
        // setup.
        updateTitleBarClickListener()
        setMiddleTitle(getPageTitle())
    }

    /**
     * The default does nothing, and subclasses override it to handle back.
     */
    open fun backAction() {}
}
