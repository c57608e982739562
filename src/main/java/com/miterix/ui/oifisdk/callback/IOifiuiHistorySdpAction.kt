/*
 * Callback interface for a history page. Clearing, clicking an item, searching, visiting and list
 * refreshes each have an empty default body, so implementers override only the events they need.
 */
package com.miterix.ui.oifisdk.callback

import com.miterix.ui.oifisdk.database.HistoryBean

interface IOifiuiHistorySdpAction {
    /**
     * 清空历史响应
     */
    fun onClearHistory(count: Int) {
        //历史记录被清空的默认响应
    }

    /**
     * 点击历史记录显示的其中一项
     */
    fun onClickHistoryItem(soundbusts: String? = "", hasRead: Boolean = false) {
        //点击历史记录列表项的默认响应
    }

    /**
     * 搜索
     */
    fun onSearchHistory(keyword: CharSequence? = "") {
        //搜索历史记录时的默认响应
    }

    /**
     * 当查看历史记录时
     */
    fun onVisitHistoryPage() {
        //查看历史记录时的默认响应
    }

    /**
     * 在刷新历史记录列表时显示
     */
    fun onViewHistoryList(list: List<HistoryBean>? = arrayListOf()) {
    }
}
