/*
 * Room data-access methods for the oifiui_history table of HistoryBean rows. Most queries and
 * deletes are scoped to one user: the userId parameter defaults to OifiUiSDK.getUserId(), which
 * Kotlin evaluates at each call, so callers usually pass only their filters. Reads come in pairs:
 * a List form for a one-off query, and a LiveData form that Room refreshes when the table changes.
 * Results are sorted newest time first. save replaces any row whose key already exists, and
 * updateUid moves every row from one user id to another.
 */
package com.miterix.ui.oifisdk.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.miterix.ui.oifisdk.OifiUiSDK

/**
 * If OifiUiSDK.getUserId() returns null, every "userId = :userId" test is NULL in SQL, so those
 * queries return no rows and the user-scoped delete removes nothing.
 */
@Dao
interface OifiuiHistoryDao {
    /**
     * 保存历史记录
     * @param historyBeans
     * @return  插入行的 rowId 列表
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(vararg historyBeans: HistoryBean): MutableList<Long>?

    @Update
    fun update(vararg historyBean: HistoryBean)

    /**
     * Room matches each bean to a row by primary key, so only the key fields of the passed beans
     * count; a bean with no matching row is skipped.
     */
    @Delete
    fun deleteItem(vararg beans: HistoryBean)

    @Delete
    fun deleteItem(beans: List<@JvmSuppressWildcards HistoryBean>)

    /**
     * 查询所有历史记录
     * @param fromTime
     * @return
     */
    @Query("SELECT * FROM oifiui_history where userId = :userId and time > :fromTime order by time desc;")
    fun queryAllHistory(fromTime: Long = 0L, userId: String? = OifiUiSDK.getUserId()): List<HistoryBean>

    /**
     * 查询所有历史记录LiveData
     * @param fromTime
     * @return
     */
    @Query("SELECT * FROM oifiui_history where userId = :userId and time > :fromTime order by time desc;")
    fun queryAllHistoryLiveData(fromTime: Long = 0L, userId: String? = OifiUiSDK.getUserId()): LiveData<List<HistoryBean>>
    /**
     * 查询所有刮奖历史记录,过滤未读失败刮奖
     * guajiangStatus 是否刮奖（true: 已经刮奖, false: 为刮奖,默认: true）
     */
    @Query("SELECT * FROM oifiui_history where userId = :userId and guajiangStatus = :guajiangStatus and readStatus > :status order by time desc;")
    fun queryAllHistoryByGuajiangStatus(status: Int = 0,guajiangStatus: Boolean = true, userId: String? = OifiUiSDK.getUserId()): List<HistoryBean>
    /**
     * 查询未读历史记录
     * @param status
     * @return
     */
    @Query("SELECT * FROM oifiui_history where readStatus = :status and userId = :userId order by time desc;")
    fun queryAllHistoryByReadStatus(status: Int = 0, userId: String? = OifiUiSDK.getUserId()): List<HistoryBean>
    /**
     * 查询刮奖历史记录LiveData
     * guajiangStatus 是否刮奖（true: 已经刮奖, false: 为刮奖,默认: true）
     * @param status
     * @return
     */
    @Query("SELECT * FROM oifiui_history where guajiangStatus = :guajiangStatus and readStatus > :status and userId = :userId order by time desc;")
    fun queryAllHistoryByGuajiangStatusLiveData(status: Int = 0,guajiangStatus: Boolean = true, userId: String? = OifiUiSDK.getUserId()): LiveData<List<HistoryBean>>
    /**
     * 查询未读历史记录LiveData
     * @param status
     * @return
     */
    @Query("SELECT * FROM oifiui_history where readStatus = :status and userId = :userId order by time desc;")
    fun queryAllHistoryByReadStatusLiveData(status: Int = 0, userId: String? = OifiUiSDK.getUserId()): LiveData<List<HistoryBean>>
    /**
     * 查询未读历史记录LiveData count
     * @param status
     * @return
     */
    @Query("SELECT count(*) FROM oifiui_history where readStatus = :status and userId = :userId order by time desc;")
    fun queryAllHistoryCountByReadStatusLiveData(status: Int = 0, userId: String? = OifiUiSDK.getUserId()): LiveData<Int>
    /**
     * 通过关键词搜索历史记录
     * @param keyword
     * @return
     */
    @Query("SELECT * FROM oifiui_history where subject LIKE \"%\"|| :keyword || \"%\" and userId = :userId order by time desc;")
    fun queryHistoryByKeyword(keyword: String, userId: String? = OifiUiSDK.getUserId()): List<HistoryBean>


    /**
     * 通过关键词搜索历史记录LiveData
     * @param keyword
     * @return
     */
    @Query("SELECT * FROM oifiui_history where subject LIKE \"%\"|| :keyword || \"%\" and userId = :userId order by time desc;")
    fun queryHistoryByKeywordLiveData(keyword: String, userId: String? = OifiUiSDK.getUserId()): LiveData<List<HistoryBean>>

    /**
     * Returns the newest row whose time is below hashValue; "limit 0,1" keeps only the first
     * row of the descending order.
     */
    @Query("SELECT * FROM oifiui_history where userId = :userId and time < :hashValue order by time desc limit 0,1;")
    fun queryFirstHistory(hashValue: Int = -1, userId: String? = OifiUiSDK.getUserId()): HistoryBean?

    @Query("DELETE FROM oifiui_history where userId = :userId")
    fun clearAllHistoryOfUser( userId: String? = OifiUiSDK.getUserId())

    /**
     * Unlike clearAllHistoryOfUser, this has no userId filter and empties the table for every
     * user.
     */
    @Query("DELETE FROM oifiui_history")
    fun clearAllHistory()

    /**
     * Returns the number of rows changed, which is 0 when no row carries oldUid.
     */
    @Query("UPDATE oifiui_history set userId = :newUid where userId = :oldUid")
    fun updateUid(oldUid :String, newUid :String):Int
}
