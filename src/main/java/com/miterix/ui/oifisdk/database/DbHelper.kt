/*
 * Keeps browsing history in a single Room database and wraps its DAO behind one object. `init`
 * builds the database once, and each other method then forwards to `historyDao`. Any missing user
 * id defaults to the current SDK user, read at the moment of the call. Both `save` overloads and
 * `updateStatus` find a row by the key from `getHashValue`, so a repeated item keeps its stored
 * status. Calling any method before `init` throws, because `mDataBase` is lateinit.
 */
package com.miterix.ui.oifisdk.database

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.room.Room

import com.miterix.swsdk.bean.SoundData
import com.miterix.ui.oifisdk.OifiUiSDK
import com.miterix.ui.oifisdk.config.OifiuiConstants
import com.miterix.ui.oifisdk.utils.Logger

object DbHelper {

    private const val db_history = "oifiui_history_db"
    const val table_history = "oifiui_history_table"

    private lateinit var mDataBase: OifiuiHistoryDatabase

    /**
     * Later calls do nothing once `onInited` is true, so the first database instance is kept.
     */
    fun init(applicationCxt: Application) {
        if(!onInited) {
            // `allowMainThreadQueries` lets the synchronous DAO calls below run on the UI thread.
            mDataBase = Room.databaseBuilder(
                applicationCxt,
                OifiuiHistoryDatabase::class.java, db_history
            ).allowMainThreadQueries().build()
            onInited = true
        }
    }

    fun clearAllHistory() {
        mDataBase.historyDao.clearAllHistory()
    }

    fun clearAllHistoryOfUser(userId: String? = OifiUiSDK.getUserId()){
        mDataBase.historyDao.clearAllHistoryOfUser(userId)
    }

    fun deleteItem(vararg beans: HistoryBean){
        mDataBase.historyDao.deleteItem(*beans)
    }

    fun deleteItem(beans: List<HistoryBean>?){
        // A null list is ignored, and nothing is deleted.
        if(null != beans) mDataBase.historyDao.deleteItem(beans)
    }

    fun updateUid(oldUid: String, newUid: String): Int{
        return mDataBase.historyDao.updateUid(oldUid, newUid)
    }

    fun queryHistory(hashValue: Int = -1, targetUserId: String? = OifiUiSDK.getUserId()): HistoryBean?{
        return mDataBase.historyDao.queryFirstHistory(hashValue, targetUserId)
    }

    fun queryAllHistory(fromTime: Long = 0, userId: String? = OifiUiSDK.getUserId()):List<HistoryBean>{
        return mDataBase.historyDao.queryAllHistory(fromTime, userId)
    }

    fun queryAllHistoryLiveData(fromTime: Long = 0, userId: String? = OifiUiSDK.getUserId()): LiveData<List<HistoryBean>> {
        return mDataBase.historyDao.queryAllHistoryLiveData(fromTime, userId)
    }

    fun queryAllHistoryByStatus(status: Int = 0,
                                guajiangStatus: Boolean?=null,
                                userId: String? = OifiUiSDK.getUserId()):List<HistoryBean>{
        // A null `guajiangStatus` filters on read status only. A non-null value also filters on
        // the guajiang flag.
        return if(guajiangStatus == null){
            mDataBase.historyDao.queryAllHistoryByReadStatus(status, userId)
        } else {
            mDataBase.historyDao.queryAllHistoryByGuajiangStatus(status, guajiangStatus, userId)
        }
    }

    fun queryAllHistoryByStatusLiveData(status: Int = 0,
                                        guajiangStatus: Boolean?=null,
                                        userId: String? = OifiUiSDK.getUserId()):
            LiveData<List<HistoryBean>>{
        return if(guajiangStatus == null){
            mDataBase.historyDao.queryAllHistoryByReadStatusLiveData(status, userId)
        } else {
            mDataBase.historyDao.queryAllHistoryByGuajiangStatusLiveData(status, guajiangStatus, userId)
        }
    }

    fun queryAllHistoryCountByReadStatusLiveData(status: Int = 0,
                                                 userId: String? = OifiUiSDK.getUserId()): LiveData<Int>{
        return mDataBase.historyDao.queryAllHistoryCountByReadStatusLiveData(status, userId)
    }

    fun queryHistoryByKeyword(keyword: CharSequence,
                                       userId: String? = OifiUiSDK.getUserId()):List<HistoryBean>{
        // The keyword gets `%` on both sides, so "abc" is sent as "%abc%" to match anywhere in a
        // field.
        return mDataBase.historyDao.queryHistoryByKeyword("%$keyword%", userId)
    }

    fun queryHistoryByKeywordLiveData(keyword: CharSequence,
                                                   userId: String? = OifiUiSDK.getUserId()): LiveData<List<HistoryBean>> {
        return mDataBase.historyDao.queryHistoryByKeywordLiveData("%$keyword%", userId)
    }

    /**
     * Finds the row whose key comes from `content` for the current user and rewrites its status. A
     * null `hasGuajiang` leaves that flag as stored. If no row matches, nothing is written and the
     * method returns null.
     */
    fun updateStatus(content: String?, currentStatus: Int = 0, hasGuajiang: Boolean? = false): HistoryBean?{
        val bean = queryHistory(getHashValue(content))
        if(bean != null) {
            bean.status = currentStatus
            if (null != hasGuajiang) {
                bean.hasGuajiang = hasGuajiang
            }
            mDataBase.historyDao.update(bean)
            return bean
        }

        return null
    }

    fun save(soundData: SoundData?, currentStatus: Int = 0) {

        // A null `soundData`, or any type other than "url" or "file", builds no bean, so nothing
        // is saved.
        soundData?.run {
            (takeIf {
                type == "url" || type == "file"
            }?.let {
                HistoryBean().apply {
                    rid = it.rid
                    ts = System.currentTimeMillis()
                    tit = it.tit
                    cat = it.cat
                    type = it.type
                    content = it.content
                    //文件类型取本地存储路径
                    if (type == "file") {
                        // For files, the key in `getHashValue` is then computed from the local
                        // path, not the remote content.
                        content = it.localFilePath
                    }

                    // `return@apply` leaves only the apply block. The bean is still saved, with
                    // `subTitle` and `thumbUrl` kept at their "" defaults.
                    if(it.ext ==null || it.ext.isEmpty()) return@apply

                    subTitle = it.ext["subTitle"] ?: ""

                    thumbUrl = it.ext["thumb"] ?: ""
                }
            })?.apply {
                status = currentStatus
                userId = OifiUiSDK.getUserId()
                address = OifiUiSDK.currentAddress
                // hashValue is the primary key, so content with the same base URL resolves to the
                // same row of the same user.
                hashValue = getHashValue(content)
                // Only "url" items are checked for guajiang; files are always false.
                isGuajiangUrl = type == "url" && judgeIsGuajiang(content)

                val queryItem = queryHistory(hashValue)

                // A known row keeps its stored status, which overrides `currentStatus`. It also
                // gets `hasGuajiang` true unless it is a guajiang URL, which keeps its stored
                // flag. New rows keep the default false.
                if(queryItem != null) {
                    status = queryItem.status //同一个内容保留已有状态
                    hasGuajiang = if(!isGuajiangUrl) true else queryItem.hasGuajiang
                }

                val result = mDataBase.historyDao.save(this)
                Logger.d("saveResult= ${result?.size} ==== ${this}", "saveResult")
            }
        }
    }

    fun save(historyBean: HistoryBean?) {
        historyBean?.run{


            // This overload looks up by the bean's existing `hashValue` and does not recompute the
            // key, user or guajiang flag.
            val queryItem = queryHistory(hashValue)

            if(queryItem != null) {
                status = queryItem.status //同一个内容保留已有状态
                hasGuajiang = if(!isGuajiangUrl) true else queryItem.hasGuajiang
            }

            val result = mDataBase.historyDao.save(this)
            Logger.d("saveResult= ${result?.size} ==== ${this}", "saveResult")
        }
    }

    /**
     * The key of a row: rows are kept and looked up per user, so the current user's id is hashed
     * with the base URL. With no user id this is the base URL's own hash.
     */
    fun getHashValue(url: String? = ""): Int{
        // Null or blank input gives 0.
        if(url.isNullOrBlank()) return 0
        // Only the text before the first `URL_SPLIT_FLAG` counts. For example, "A<flag>B" and
        // "A<flag>C" both hash the user id plus "A". Input that starts with the flag yields a
        // blank base, and so 0.
        val split = url.split(OifiuiConstants.URL_SPLIT_FLAG)
        val baseUrl = split[0]
        return  if(baseUrl.isBlank()) 0 else (OifiUiSDK.getUserId() + baseUrl).hashCode()
    }

    private var onInited: Boolean = false
}
