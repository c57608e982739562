/*
 * Shows stored history rows in a RecyclerView with search, swipe delete, tap to open and clear
 * all, and reports the rows the user has seen to the host activity. onCreate gets the
 * HistoryViewModel and observes its LiveData. Each emission replaces the adapter data, shows or
 * hides the clear button and reports visible rows. initView builds the list and the search box,
 * and each keyword change stores the keyword in the view model and observes again. Visible rows
 * are reported once per hashValue, after layout passes, when scrolling stops and on each data
 * emission.
 */
package com.miterix.ui.oifisdk.activity

import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.miterix.ui.oifisdk.OifiUiSDK
import com.miterix.ui.oifisdk.R
import com.miterix.ui.oifisdk.adapter.OifiuiHistorySDXMultiAdapter
import com.miterix.ui.oifisdk.base.BaseOifiFragment
import com.miterix.ui.oifisdk.base.requireView
import com.miterix.ui.oifisdk.callback.IOifiuiHistorySdpAction
import com.miterix.ui.oifisdk.callback.OnSwipeListener
import com.miterix.ui.oifisdk.config.OifiuiConstants
import com.miterix.ui.oifisdk.database.DbHelper
import com.miterix.ui.oifisdk.database.HistoryBean
import com.miterix.ui.oifisdk.showToast
import com.miterix.ui.oifisdk.utils.IImgLoader
import com.miterix.ui.oifisdk.utils.Logger
import com.miterix.ui.oifisdk.utils.OifiuiCommonUtil
import com.miterix.ui.oifisdk.view.OifiSearchView
import com.miterix.ui.oifisdk.view.OifiuiSpacesItemDecoration
import com.miterix.ui.oifisdk.viewmodel.HistoryViewModel

/**
 * 水听历史Fragment基类
 */
open class OifiHistoryFragment : BaseOifiFragment() {
    private val SDP_TAG = "sdp_record"
    private lateinit var historyViewModel: HistoryViewModel
    private var mSdxAdapter: BaseQuickAdapter<HistoryBean, BaseViewHolder>? = null
    /**
     * Kept so observers on the previous LiveData can be removed before the next one is observed;
     * without this, older search results would keep pushing into the adapter.
     */
    private var lastLiveDataObj: LiveData<List<HistoryBean>>? = null//历史记录

    /**
     * Null when the host activity does not implement the interface; every callback uses ?. so
     * reports are then skipped.
     */
    private val mContainerActivity: IOifiuiHistorySdpAction? by lazy {
        activity as? IOifiuiHistorySdpAction
    }

    /**
     * Built on first use and needs a non-null activity. Confirming clears all history, dismisses
     * the dialog and hides the clear button.
     */
    private val mAlertDialog: AlertDialog by lazy {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(R.string.oifiui_common_dialog_title)
        builder.setMessage(R.string.oifiui_clear_tip)
        builder.setPositiveButton(R.string.oifiui_ok) { dialog, _ ->
            clearAllHistory()
            dialog.dismiss()
            hideRightLayout()
        }
        builder.setNegativeButton(R.string.oifiui_cancel) { dialog, _ -> dialog.dismiss() }
        builder.create()
    }

    override fun getLayoutRes(): Int {
        return R.layout.oifiui_fragment_history
    }

    override fun getPageTitle(): Int {
        return R.string.oifiui_oifiui_history_title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model and the observer are scoped to the fragment, not its view, so the first
        // emission may come while mSdxAdapter is still null; initView then applies the latest
        // value.
        historyViewModel = ViewModelProviders.of(this).get(HistoryViewModel::class.java)
        resetHistoryDataObserver()
    }

    /**
     * 重置lastLiveDataObj，重新配置对HistoryViewModel中历史记录LiveData的Observer
     */
    private fun resetHistoryDataObserver() {
        // On the first call lastLiveDataObj is null and nothing is removed.
        lastLiveDataObj?.removeObservers(this@OifiHistoryFragment)
        val liveData = historyViewModel.getHistoryData()

        /**
         * HistoryViewModel中历史记录变化时，回调在此处接收
         */
        liveData.observe(this, Observer { items: List<HistoryBean>? ->
            mSdxAdapter?.setNewData(items)
            // Null or empty data hides the clear button; otherwise it is shown and the now visible
            // rows are reported.
            if (items.isNullOrEmpty()) {
                hideRightLayout()
            } else {
                showRightLayout()
                postShownItemInfo()
            }
        })
        lastLiveDataObj = liveData
    }

    override fun initView() {
        mContainerActivity?.onVisitHistoryPage()
        setRightTitle(R.string.oifiui_clear_list)
        hideDividerLine()
        val rvHistory = requireView().findViewById<RecyclerView>(R.id.rv_oifiui_history)
        // Stored in the field so the observer, the swipe listener and the click listener all reach
        // the same adapter.
        mSdxAdapter = initRecyclerView(rvHistory)
        // A view made again for a fragment that lived on gets the rows already delivered.
        lastLiveDataObj?.value?.let { mSdxAdapter?.setNewData(it) }
        initRecyclerViewAction()
        if (OifiuiConstants.EXTRA_UI_TYPE_SDX == OifiUiSDK.getUIType()) {
            //UI类型为2时特殊处理.
            val searchView: OifiSearchView = requireView().findViewById<OifiSearchView>(R.id.osv_search)
            searchView.setHintText(R.string.oifiui_sdx_search_surprise)
            setMiddleTextColor(Color.WHITE)
            setRightTitleTextColor(Color.WHITE)
            setTitleBarBackgroundColor(Color.TRANSPARENT)
            setFragmentBackgroundColor(Color.TRANSPARENT)
        }
        // Same view as searchView above, looked up again for both UI types.
        val historySearchView = requireView().findViewById<OifiSearchView>(R.id.osv_search)
        historySearchView.setOnSearchInfoChangeListener(object : OifiSearchView.OnSearchInfoChangedListener {
            // The subclass hook and the host run before the keyword is stored, and observing again
            // last makes the list follow the new keyword.
            override fun onInputChanged(msg: CharSequence) {
                doOnSearchTextChanged(msg)
                mContainerActivity?.onSearchHistory(msg)
                historyViewModel.searchKeyWord = msg
                resetHistoryDataObserver()
            }
        })
    }

    /**
     * Subclasses may override this; the returned adapter becomes mSdxAdapter. The swipe callback
     * reads mSdxAdapter, which is this same adapter once initView assigns it.
     */
    protected open fun initRecyclerView(targetRv: RecyclerView): BaseQuickAdapter<HistoryBean, BaseViewHolder> {
        val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = OrientationHelper.VERTICAL
        targetRv.layoutManager = layoutManager
        val sdxAdapter = OifiuiHistorySDXMultiAdapter()
        val emptyView = layoutInflater.inflate(R.layout.oifiui_rv_emptyview, targetRv, false)
        sdxAdapter.setEmptyView(emptyView)
        sdxAdapter.setImgLoader(getImgLoader())
        sdxAdapter.setOnDelListener(object : OnSwipeListener {
            override fun onDel(pos: Int) {
                // pos indexes the data list directly; bean is null only when mSdxAdapter is null.
                val bean = mSdxAdapter?.data?.get(pos)
                historyViewModel.deleteHistoryData(bean)
            }
        })
        targetRv.adapter = sdxAdapter
        // 10 dp converted to pixels and passed as the second spacing value.
        val spacesItemDecoration = OifiuiSpacesItemDecoration(0, OifiuiCommonUtil.dip2px(activity, 10))
        targetRv.addItemDecoration(spacesItemDecoration)
        return sdxAdapter
    }

    /**
     * 初始化RecyclerAction相关事件
     */
    private fun initRecyclerViewAction() {
        val rvHistory = requireView().findViewById<RecyclerView>(R.id.rv_oifiui_history)
        // Never intercepts (returns false), so scrolls and clicks still reach the list; it only
        // drops search focus on each touch down.
        rvHistory.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_DOWN) {
                    requireView().findViewById<OifiSearchView>(R.id.osv_search).clearSearchViewFocus()
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }
        })
        // Reports visible rows after every layout pass until the user first drags the list.
        rvHistory.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        rvHistory.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                requireView().findViewById<OifiSearchView>(R.id.osv_search).clearSearchViewFocus()
                mSdxAdapter?.data?.get(position)?.let { itemBean ->

                    Logger.d("initData onClickHistoryItem ${itemBean.rid}", SDP_TAG)
                    // The second argument is true when the row was opened before this click, since
                    // opening sets status to 1 below.
                    mContainerActivity?.onClickHistoryItem(itemBean.rid, itemBean.status != 0)
                    // A subclass returning true takes over the click; status, database and
                    // navigation are then skipped, but the row is still refreshed.
                    if (!doOnItemClickAction(itemBean)) {
                        // Marked as opened in memory and in the database by content. Only "url"
                        // and "file" types open a screen; other or null types are just marked.
                        itemBean.status = 1
                        itemBean.content?.let {
                            DbHelper.updateStatus(it, 1)
                            itemBean.type?.run {
                                when (this) {
                                    "url" -> {
                                        OifiuiWebviewActivity.start(activity!!, itemBean.content, false, true, "url", itemBean.tit, itemBean.hasGuajiang)
                                    }
                                    "file" -> {
                                        // An SDK flag chooses between the web view and the local
                                        // image viewer for file rows.
                                        if (OifiUiSDK.isRedirectFileSonicToWebviewActivity()) {
                                            OifiuiWebviewActivity.start(activity!!, itemBean.content, false, true, "file", itemBean.tit)
                                        } else {
                                            OifiuiShowLocalImgActivity.start(activity!!, itemBean.content, itemBean.tit)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Redraws the row so the changed status shows.
                    mSdxAdapter?.notifyItemChanged(position)
                }
            }
        })
        rvHistory.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Idle reports newly visible rows. A drag removes the layout listener for good, so
                // after that only idle scrolls and data emissions report.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    postShownItemInfo()
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    requireView().findViewById<RecyclerView>(R.id.rv_oifiui_history).apply {
                        viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
                    }
                }
            }
        })
    }

    private fun postShownItemInfo() {
        // Returns early on an empty list.
        if (mSdxAdapter?.data?.isEmpty() == true) {
            return
        }

        val targetRv = requireView().findViewById<RecyclerView>(R.id.rv_oifiui_history)
        when (val layoutManager = targetRv.layoutManager) {
            is LinearLayoutManager -> {
                val headerCount = mSdxAdapter!!.headerLayoutCount
                // Adapter positions count header rows, so subtracting them gives a data index:
                // with 1 header and last visible position 5, the index is 4. No visible item gives
                // a negative value and returns.
                var lastVisibleIndex = layoutManager.findLastVisibleItemPosition() - headerCount
                if (lastVisibleIndex < 0) {
                    return
                }
                // Positions past the data, such as footer rows, are capped: with 3 rows and index
                // 4, the index becomes 2.
                if (lastVisibleIndex >= mSdxAdapter!!.data.size) {
                    lastVisibleIndex = mSdxAdapter!!.data.size - 1
                }
                val tempList = ArrayList<HistoryBean>()
                val dataList = mSdxAdapter!!.data
                // Starts at 0, not at the first visible row, so rows scrolled past above are
                // counted too; rows sharing a hashValue are reported only once.
                for (i in 0..lastVisibleIndex) {
                    val hashValue = dataList.get(i).hashValue
                    if (!hasStatisticsSet.contains(hashValue)) {
                        tempList.add(dataList.get(i))
                        hasStatisticsSet.add(hashValue)
                    }
                }
                if(tempList.isNotEmpty()){
                    Logger.d("postShownItemInfo ${tempList.size} ${hasStatisticsSet.size}",SDP_TAG)
                    mContainerActivity?.onViewHistoryList(tempList)
                }
            }
        }
    }

    /**
     * Held in a field because removal needs the same instance that was added.
     */
    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener =
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    postShownItemInfo()
                }
            }

    /**
     * hashValues already reported. It lives as long as the fragment, so it outlasts searches,
     * clears and view recreation, and no row is reported twice.
     */
    private val hasStatisticsSet = LinkedHashSet<Int>()

    internal fun clearAllHistory() {
        // The host callback and the toast happen only when at least one row was cleared.
        val clearedCount = historyViewModel.clearHistoryData()
        if (clearedCount > 0) {
            Logger.d("initData onClearHistory $clearedCount", SDP_TAG)
            mContainerActivity?.onClearHistory(clearedCount)
            showToast(activity, R.string.oifiui_history_clear_success)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the layout listener from the list's view tree as the view goes away.
        requireView().findViewById<RecyclerView>(R.id.rv_oifiui_history).apply {
            viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    override fun topLeftClickAction() {
        super.topLeftClickAction()
        // The back button finishes the whole host activity.
        activity?.finish()
    }

    override fun topRightClickAction() {
        super.topRightClickAction()
        requireView().findViewById<OifiSearchView>(R.id.osv_search).clearSearchViewFocus()
        // Does nothing on an empty list, and the dialog is never shown twice at once.
        if (mSdxAdapter?.data.isNullOrEmpty()) {
            return
        }
        if (!mAlertDialog.isShowing) {
            mAlertDialog.show()
        }
    }

    /**
     * Returning true consumes the click before the default marking and navigation.
     */
    open fun doOnItemClickAction(itemBean: HistoryBean): Boolean {
        return false
    }

    /**
     * Called with each keyword change, before the host is told.
     */
    open fun doOnSearchTextChanged(msg: CharSequence) {

    }
    /**
     * Passed to the adapter; the default is null.
     */
    open fun getImgLoader(): IImgLoader?{
        return null
    }
}
