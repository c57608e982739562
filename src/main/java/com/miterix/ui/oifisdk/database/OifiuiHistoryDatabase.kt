/*
 * Room database of HistoryBean rows, schema version 5, reached through historyDao.
 */
package com.miterix.ui.oifisdk.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [HistoryBean::class], version = 5)
abstract class OifiuiHistoryDatabase : RoomDatabase() {

    abstract val historyDao: OifiuiHistoryDao
}
