/*
 * Holds a LiveData query of history records filtered by a keyword, taken from DbHelper, and runs
 * deletions through DbHelper.
 */
package com.miterix.ui.oifisdk.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.miterix.ui.oifisdk.database.DbHelper
import com.miterix.ui.oifisdk.database.HistoryBean

import java.util.concurrent.atomic.AtomicBoolean

class HistoryViewModel : ViewModel() {
    private val inited = AtomicBoolean(false)
    private var _historyData: LiveData<List<HistoryBean>>? = null//可观察的LiveData
    var searchKeyWord: CharSequence = ""//查询参数，订阅内容的过滤条件
        set(value) {
            // The first assignment always queries, even with the unchanged empty keyword, because
            // getAndSet flips inited. Later assignments query only when the keyword differs and
            // replace _historyData, so observers must call getHistoryData again.
            if (!inited.getAndSet(true) || field != value) {
                field = value
                _historyData = DbHelper.queryHistoryByKeywordLiveData(searchKeyWord)
            }
        }

    fun getHistoryData():LiveData<List<HistoryBean>>{
        if (!inited.get()) {
            searchKeyWord = ""
        }
        return _historyData!!
    }
    fun clearHistoryData(): Int {
        // Deletes only the rows the current LiveData holds and returns their count. If the query
        // has not yet delivered a value, it deletes nothing and returns 0.
        _historyData?.value?.let {
            val size = it.size
            DbHelper.deleteItem(it)
            return size
        }
        return 0
    }
    fun deleteHistoryData(item: HistoryBean?) {
        item?.let {
            DbHelper.deleteItem(it)
        }
    }
}
