/*
 * Binds each saved history entry to a swipe-to-delete row that shows a date, a title, an address
 * and a fixed type label. Blank titles and addresses fall back to localized default strings. The
 * delete button reports the row's current adapter position to the listener set through
 * setOnDelListener and then closes the swipe menu.
 */
package com.miterix.ui.oifisdk.adapter

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.miterix.ui.oifisdk.R
import com.miterix.ui.oifisdk.callback.OnSwipeListener
import com.miterix.ui.oifisdk.database.HistoryBean
import com.miterix.ui.oifisdk.getResString
import com.miterix.ui.oifisdk.msec2dateChinese
import com.miterix.ui.oifisdk.utils.IImgLoader
import com.miterix.ui.oifisdk.view.CstSwipeDelMenu

class OifiuiHistorySDXMultiAdapter(
    data: MutableList<HistoryBean>? = ArrayList(),
    var mCxt: Context? = null
) : BaseQuickAdapter<HistoryBean, BaseViewHolder>(R.layout.oifiui_item_history_sdsm_normal, data) {

    /**
     * Resolved once, on first access, so the string lookup is skipped until a row actually has a
     * blank title.
     */
    private val noTitle: String by lazy { getResString(R.string.oifiui_history_no_title) }
    private val noAddress: String by lazy { getResString(R.string.oifiui_history_no_address) }
    private var mImgLoader: IImgLoader? = null
    /**
     * Read when the button is clicked, not when the row is bound, so a listener set after binding
     * still takes effect; with null, a tap only closes the menu.
     */
    private var mOnSwipeListener: OnSwipeListener? = null

    fun setOnDelListener(listener: OnSwipeListener?) {
        mOnSwipeListener = listener

    }

    fun setImgLoader(imgLoader: IImgLoader?) {
        mImgLoader = imgLoader
    }

    override fun convert(holder: BaseViewHolder?, bean: HistoryBean?) {
        holder?.let {

            // 地址或标题为空时显示默认文案
            val address = if (bean?.address.isNullOrBlank()) noAddress else bean?.address
            // A title of only spaces counts as blank, so "  " is shown as noTitle.
            val title =if(bean?.tit.isNullOrBlank())noTitle else bean?.tit
            // The cast requires the item layout's root view to be a CstSwipeDelMenu, otherwise
            // binding throws ClassCastException.
            val item = it.itemView as CstSwipeDelMenu
            item.setIos(true).isLeftSwipe = true
            // A null timestamp shows the time of binding, so such rows appear dated "now" and
            // change on each rebind.
            it.setText(R.id.tv_time, msec2dateChinese(bean?.ts ?: System.currentTimeMillis()))

            it.setText(R.id.tv_title, title)
            it.setText(R.id.tv_location, address)
            it.getView<RelativeLayout>(R.id.rl_delete).setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    // adapterPosition is taken at click time, so it follows rows that moved after
                    // binding; it is -1 (NO_POSITION) while the row is being removed.
                    mOnSwipeListener?.onDel(it.adapterPosition)
                    item.quickClose()
                }
            })

            // Every row gets the website label and colour, whatever the bean holds.
            it.setText(R.id.tv_type, getResString(R.string.oifiui_history_type_website))
            it.setBackgroundRes(
                R.id.tv_type,
                R.color.oifiui_history_type_website
            )

            //击删除拉后的删除按钮
            holder.getView<RelativeLayout>(R.id.rl_delete).setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    mOnSwipeListener?.onDel(it.adapterPosition)
                    item.quickClose()
                }
            })


        }
    }


}
