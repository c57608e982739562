/*
 * Room database with one history table. Room calls createOpenHelper, whose delegate creates, drops
 * or validates that table and records its schema hash. onOpen then keeps the database and starts
 * the invalidation tracker that createInvalidationTracker set up for that table. clearAllTables
 * empties the table and compacts the file. getHistoryDao hands out a single DAO built lazily on
 * this database.
 */
package com.miterix.ui.oifisdk.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * This is the Room database implementation for one table, oifiui_history_table, at schema version
 * 5, the version OifiuiHistoryDatabase declares.
 */
public final class OifiuiHistoryDatabase_Impl extends OifiuiHistoryDatabase {
  /**
   * Volatile so the double-checked locking in getHistoryDao publishes one fully built DAO to every
   * thread.
   */
  private volatile OifiuiHistoryDao _oifiuiHistoryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version 5 passed here, together with the two hashes given after the delegate, is what
    // RoomOpenHelper checks against room_master_table to decide between creating, migrating or
    // validating the schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The columns here must match the expected table in validateMigration. hashValue is the
        // primary key, and the INTEGER NOT NULL columns are the ones that validateMigration marks
        // as not null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `oifiui_history_table` (`hashValue` INTEGER NOT NULL, `ts` INTEGER NOT NULL, `tit` TEXT, `subTitle` TEXT, `thumbUrl` TEXT, `userId` TEXT, `content` TEXT, `cat` TEXT, `type` TEXT, `status` INTEGER NOT NULL, `isGuajiangUrl` INTEGER NOT NULL, `hasGuajiang` INTEGER NOT NULL, `rid` TEXT, `address` TEXT, PRIMARY KEY(`hashValue`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash so later opens can compare it with the expected hash and detect
        // a schema change.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"afd76997361a31c5f499320f75721f87\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the history table; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `oifiui_history_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised and before the callbacks run, so both
        // work on the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected schema with 14 columns. The last argument is the primary-key
        // position: 1 for hashValue and 0 for every other column. notNull is true exactly for the
        // INTEGER NOT NULL columns.
        final HashMap<String, TableInfo.Column> _columnsOifiuiHistoryTable = new HashMap<String, TableInfo.Column>(14);
        _columnsOifiuiHistoryTable.put("hashValue", new TableInfo.Column("hashValue", "INTEGER", true, 1));
        _columnsOifiuiHistoryTable.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0));
        _columnsOifiuiHistoryTable.put("tit", new TableInfo.Column("tit", "TEXT", false, 0));
        _columnsOifiuiHistoryTable.put("subTitle", new TableInfo.Column("subTitle", "TEXT", false, 0));
        _columnsOifiuiHistoryTable.put("thumbUrl", new TableInfo.Column("thumbUrl", "TEXT", false, 0));
        _columnsOifiuiHistoryTable.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsOifiuiHistoryTable.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsOifiuiHistoryTable.put("cat", new TableInfo.Column("cat", "TEXT", false, 0));
        _columnsOifiuiHistoryTable.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsOifiuiHistoryTable.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsOifiuiHistoryTable.put("isGuajiangUrl", new TableInfo.Column("isGuajiangUrl", "INTEGER", true, 0));
        _columnsOifiuiHistoryTable.put("hasGuajiang", new TableInfo.Column("hasGuajiang", "INTEGER", true, 0));
        _columnsOifiuiHistoryTable.put("rid", new TableInfo.Column("rid", "TEXT", false, 0));
        _columnsOifiuiHistoryTable.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOifiuiHistoryTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOifiuiHistoryTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOifiuiHistoryTable = new TableInfo("oifiui_history_table", _columnsOifiuiHistoryTable, _foreignKeysOifiuiHistoryTable, _indicesOifiuiHistoryTable);
        final TableInfo _existingOifiuiHistoryTable = TableInfo.read(_db, "oifiui_history_table");
        // Any difference in a column's name, type, nullability or key position throws, and the
        // message prints both schemas.
        if (! _infoOifiuiHistoryTable.equals(_existingOifiuiHistoryTable)) {
          throw new IllegalStateException("Migration didn't properly handle oifiui_history_table(com.miterix.ui.oifisdk.database.HistoryBean).\n"
                  + " Expected:\n" + _infoOifiuiHistoryTable + "\n"
                  + " Found:\n" + _existingOifiuiHistoryTable);
        }
      }
    }, "afd76997361a31c5f499320f75721f87", "de2a914150b9ddabf111ff0c4703516d");
    // Wraps the database name and the open callback into a configuration, and the factory from the
    // Room configuration builds the helper from it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are notified when this one table changes.
    return new InvalidationTracker(this, "oifiui_history_table");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction so invalidation observers see one change.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `oifiui_history_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a FULL WAL checkpoint runs. VACUUM then reclaims file space,
      // but only when no outer transaction is still open, since SQLite rejects VACUUM inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public OifiuiHistoryDao getHistoryDao() {
    // Fast path without the lock; the synchronized re-check keeps two racing threads from building
    // two DAOs.
    if (_oifiuiHistoryDao != null) {
      return _oifiuiHistoryDao;
    } else {
      synchronized(this) {
        if(_oifiuiHistoryDao == null) {
          _oifiuiHistoryDao = new OifiuiHistoryDao_Impl(this);
        }
        return _oifiuiHistoryDao;
      }
    }
  }
}
