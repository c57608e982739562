/*
 * Maps rows of the oifiui_history_table SQLite table to and from HistoryBean objects through Room,
 * offering inserts, deletes, updates, bulk clears, a uid rewrite and filtered reads. Writes bind
 * each bean field to a positional parameter and run inside a transaction on the shared
 * RoomDatabase, so a failure part way through a batch rolls back the whole call. One-shot reads
 * bind a RoomSQLiteQuery, copy each cursor row into a new HistoryBean by column name, then close
 * the cursor and release the query. LiveData reads bind their arguments once, then rerun that same
 * query on the database's query executor whenever the invalidation tracker reports a change to the
 * table. Every read filters on userId, and every list read puts the newest ts first.
 */
package com.miterix.ui.oifisdk.database;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements OifiuiHistoryDao against one RoomDatabase; the entity adapters and shared statements
 * are built once in the constructor and reused by every call, while each query method builds its
 * own RoomSQLiteQuery per call.
 */
@SuppressWarnings("unchecked")
public final class OifiuiHistoryDao_Impl implements OifiuiHistoryDao {
  /**
   * Database that every statement, transaction, query and invalidation observer goes through; it
   * is set once by the constructor and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole beans with INSERT OR REPLACE, binding all fourteen columns; only save uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfHistoryBean;

  /**
   * Deletes a row by hashValue alone, so any bean carrying a matching hashValue removes that row
   * whatever its other fields hold.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfHistoryBean;

  /**
   * Rewrites all fourteen columns of the row whose hashValue matches the bean's; used by update.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfHistoryBean;

  /**
   * Reusable compiled statements for the bulk clears and the uid rewrite; each call acquires one
   * and must release it afterwards so later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAllHistory;

  private final SharedSQLiteStatement __preparedStmtOfClearAllHistoryOfUser;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUid;

  /**
   * Only builds the adapters and shared statements; each one's SQL text comes from its createQuery
   * override and is bound and run later by the DAO methods.
   */
  public OifiuiHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryBean = new EntityInsertionAdapter<HistoryBean>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that when the new row collides with an existing row on a unique or
        // primary key, SQLite deletes the old row and inserts this one, so saving a bean whose key
        // already exists overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `oifiui_history_table`(`hashValue`,`ts`,`tit`,`subTitle`,`thumbUrl`,`userId`,`content`,`cat`,`type`,`status`,`isGuajiangUrl`,`hasGuajiang`,`rid`,`address`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryBean value) {
        // Parameter indexes follow the column list in createQuery exactly, from 1 for hashValue to
        // 14 for address; adding or reordering a column means renumbering every later bind here
        // and in the update adapter. Each nullable string is bound as SQL NULL when the bean holds
        // null.
        stmt.bindLong(1, value.getHashValue());
        stmt.bindLong(2, value.getTs());
        if (value.getTit() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTit());
        }
        if (value.getSubTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubTitle());
        }
        if (value.getThumbUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getThumbUrl());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getContent());
        }
        if (value.getCat() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCat());
        }
        if (value.getType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getType());
        }
        // status is an int in the bean and is stored with bindLong, so it reads back unchanged
        // with getInt.
        stmt.bindLong(10, value.getStatus());
        final int _tmp;
        // Booleans are stored as 1 or 0; the readers convert back with != 0, so any nonzero stored
        // value reads as true.
        _tmp = value.isGuajiangUrl() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getHasGuajiang() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        if (value.getRid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRid());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAddress());
        }
      }
    };
    this.__deletionAdapterOfHistoryBean = new EntityDeletionOrUpdateAdapter<HistoryBean>(__db) {
      @Override
      public String createQuery() {
        // The row is chosen only by hashValue, so the remaining fields of the passed bean play no
        // part in the delete.
        return "DELETE FROM `oifiui_history_table` WHERE `hashValue` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryBean value) {
        stmt.bindLong(1, value.getHashValue());
      }
    };
    this.__updateAdapterOfHistoryBean = new EntityDeletionOrUpdateAdapter<HistoryBean>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint violation cancels this statement's changes and raises an
        // error, which leaves the calling method before setTransactionSuccessful and so rolls back
        // the whole update call.
        return "UPDATE OR ABORT `oifiui_history_table` SET `hashValue` = ?,`ts` = ?,`tit` = ?,`subTitle` = ?,`thumbUrl` = ?,`userId` = ?,`content` = ?,`cat` = ?,`type` = ?,`status` = ?,`isGuajiangUrl` = ?,`hasGuajiang` = ?,`rid` = ?,`address` = ? WHERE `hashValue` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryBean value) {
        stmt.bindLong(1, value.getHashValue());
        stmt.bindLong(2, value.getTs());
        if (value.getTit() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTit());
        }
        if (value.getSubTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubTitle());
        }
        if (value.getThumbUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getThumbUrl());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getContent());
        }
        if (value.getCat() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCat());
        }
        if (value.getType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getType());
        }
        stmt.bindLong(10, value.getStatus());
        final int _tmp;
        _tmp = value.isGuajiangUrl() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getHasGuajiang() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        if (value.getRid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRid());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAddress());
        }
        // The fifteenth parameter is the WHERE key and binds the same hashValue as index 1, so the
        // row is located by the bean's current hashValue and that column is set to the value it
        // already has; a bean whose hashValue matches no row changes nothing.
        stmt.bindLong(15, value.getHashValue());
      }
    };
    this.__preparedStmtOfClearAllHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Takes no parameters, so it removes every row for every user.
        String _query = "DELETE FROM oifiui_history_table";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllHistoryOfUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // When the parameter is bound as NULL, the comparison userId=NULL is never true in SQL, so
        // no row is deleted.
        String _query = "DELETE FROM oifiui_history_table WHERE userId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter order is 1 new uid for the userId column, 2 old uid as the search text, 3 new
        // uid as the replacement text, 4 old uid in WHERE. Example: old "u1", new "u9" turns a row
        // with userId "u1" and content "owner=u1" into userId "u9", content "owner=u9". replace
        // substitutes every occurrence, including inside longer text, so "u10" in that content
        // would become "u90".
        String _query = "UPDATE oifiui_history_table SET userId=?,content = replace(content,?,?) WHERE userId=?";
        return _query;
      }
    };
  }

  /**
   * Inserts all beans in one transaction and returns the SQLite row id of each inserted row in
   * argument order; if any insert throws, setTransactionSuccessful is skipped and endTransaction
   * rolls back the rows already written in this call.
   */
  @Override
  public List<Long> save(HistoryBean... historyBean) {
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfHistoryBean.insertAndReturnIdsList(historyBean);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction runs in finally on success and failure alike; it commits only if
      // setTransactionSuccessful was reached, otherwise it rolls back.
      __db.endTransaction();
    }
  }

  /**
   * Deletes each bean's row by hashValue within one transaction; the count of deleted rows from
   * handleMultiple is discarded, so a caller cannot tell whether anything matched.
   */
  @Override
  public void deleteItem(HistoryBean... historyBean) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfHistoryBean.handleMultiple(historyBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same as the varargs overload but takes a List; both go through the same deletion adapter and
   * transaction pattern.
   */
  @Override
  public void deleteItem(List<HistoryBean> historyBean) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfHistoryBean.handleMultiple(historyBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each bean's row in one transaction; an aborted update for one bean rolls back those
   * applied before it in this call, and beans matching no row are passed over without error.
   */
  @Override
  public void update(HistoryBean... historyBean) {
    __db.beginTransaction();
    try {
      __updateAdapterOfHistoryBean.handleMultiple(historyBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAllHistory() {
    // The shared statement is acquired before the transaction opens and released in finally after
    // endTransaction, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllHistory.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllHistory.release(_stmt);
    }
  }

  /**
   * Removes only the rows whose userId equals uid; a null uid deletes nothing because the NULL
   * comparison never matches.
   */
  @Override
  public void clearAllHistoryOfUser(String uid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllHistoryOfUser.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (uid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, uid);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllHistoryOfUser.release(_stmt);
    }
  }

  /**
   * Moves every row of oldUid to newUid and rewrites occurrences of oldUid inside content,
   * returning the number of rows changed. A null oldUid matches nothing and yields 0. With only
   * newUid null, matched rows get a NULL userId and, since SQLite's replace returns NULL when any
   * argument is NULL, a NULL content too.
   */
  @Override
  public int updateUid(String oldUid, String newUid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUid.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (newUid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, newUid);
      }
      _argIndex = 2;
      if (oldUid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, oldUid);
      }
      _argIndex = 3;
      if (newUid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, newUid);
      }
      _argIndex = 4;
      if (oldUid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, oldUid);
      }
      // The count of affected rows is read before the commit; the return then waits for finally to
      // end the transaction and release the statement.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUid.release(_stmt);
    }
  }

  /**
   * Returns the row with this hashValue and userId that has the largest ts, or null when none
   * matches.
   */
  @Override
  public HistoryBean queryFirstHistory(int hashValue, String userId) {
    final String _sql = "SELECT * FROM oifiui_history_table WHERE hashValue=? AND userId=? ORDER BY ts DESC LIMIT 1";
    // The second argument is the number of ? placeholders in the SQL; each query method passes its
    // own count and releases the query in finally so the pooled object can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hashValue);
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name, so the table's physical column order does not matter, but a
      // missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
      final int _cursorIndexOfHashValue = _cursor.getColumnIndexOrThrow("hashValue");
      final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow("ts");
      final int _cursorIndexOfTit = _cursor.getColumnIndexOrThrow("tit");
      final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
      final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfCat = _cursor.getColumnIndexOrThrow("cat");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsGuajiangUrl = _cursor.getColumnIndexOrThrow("isGuajiangUrl");
      final int _cursorIndexOfHasGuajiang = _cursor.getColumnIndexOrThrow("hasGuajiang");
      final int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final HistoryBean _result;
      // LIMIT 1 yields at most one row, so moveToFirst alone decides between a bean and null.
      if(_cursor.moveToFirst()) {
        _result = new HistoryBean();
        _result.setHashValue(_cursor.getInt(_cursorIndexOfHashValue));
        _result.setTs(_cursor.getLong(_cursorIndexOfTs));
        // getString returns null for SQL NULL, so string fields saved as null come back as null.
        _result.setTit(_cursor.getString(_cursorIndexOfTit));
        _result.setSubTitle(_cursor.getString(_cursorIndexOfSubTitle));
        _result.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
        _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _result.setContent(_cursor.getString(_cursorIndexOfContent));
        _result.setCat(_cursor.getString(_cursorIndexOfCat));
        _result.setType(_cursor.getString(_cursorIndexOfType));
        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        final boolean _tmp;
        // The two flag columns hold 1 or 0 and become booleans by comparing with zero, mirroring
        // how the adapters stored them.
        _tmp = _cursor.getInt(_cursorIndexOfIsGuajiangUrl) != 0;
        _result.setGuajiangUrl(_tmp);
        final boolean _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasGuajiang) != 0;
        _result.setHasGuajiang(_tmp_1);
        _result.setRid(_cursor.getString(_cursorIndexOfRid));
        _result.setAddress(_cursor.getString(_cursorIndexOfAddress));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists rows of userId with ts at or after fromTime, newest first, and returns an empty list
   * rather than null when nothing matches. Example: fromTime 1000 includes a row with ts 1000 and
   * excludes one with ts 999.
   */
  @Override
  public List<HistoryBean> queryAllHistory(long fromTime, String userId) {
    final String _sql = "SELECT * FROM oifiui_history_table WHERE ts>=? AND userId=? ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromTime);
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfHashValue = _cursor.getColumnIndexOrThrow("hashValue");
      final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow("ts");
      final int _cursorIndexOfTit = _cursor.getColumnIndexOrThrow("tit");
      final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
      final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfCat = _cursor.getColumnIndexOrThrow("cat");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsGuajiangUrl = _cursor.getColumnIndexOrThrow("isGuajiangUrl");
      final int _cursorIndexOfHasGuajiang = _cursor.getColumnIndexOrThrow("hasGuajiang");
      final int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      // getCount sizes the list to the row count up front; moveToNext then walks the cursor from
      // before the first row to the end.
      final List<HistoryBean> _result = new ArrayList<HistoryBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryBean _item;
        _item = new HistoryBean();
        _item.setHashValue(_cursor.getInt(_cursorIndexOfHashValue));
        _item.setTs(_cursor.getLong(_cursorIndexOfTs));
        _item.setTit(_cursor.getString(_cursorIndexOfTit));
        _item.setSubTitle(_cursor.getString(_cursorIndexOfSubTitle));
        _item.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setContent(_cursor.getString(_cursorIndexOfContent));
        _item.setCat(_cursor.getString(_cursorIndexOfCat));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        final boolean _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsGuajiangUrl) != 0;
        _item.setGuajiangUrl(_tmp);
        final boolean _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasGuajiang) != 0;
        _item.setHasGuajiang(_tmp_1);
        _item.setRid(_cursor.getString(_cursorIndexOfRid));
        _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData form of queryAllHistory; the arguments are bound once here, so the filter stays fixed
   * for the life of the returned LiveData.
   */
  @Override
  public LiveData<List<HistoryBean>> queryAllHistoryLiveData(long fromTime, String userId) {
    final String _sql = "SELECT * FROM oifiui_history_table WHERE ts>=? AND userId=? ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromTime);
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // ComputableLiveData runs compute on the database's query executor when the LiveData becomes
    // active and again after each invalidate call.
    return new ComputableLiveData<List<HistoryBean>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<HistoryBean> compute() {
        // The observer is created on the first compute only; keeping it in this field gives it a
        // strong reference from this object, which matters because the tracker holds it only
        // weakly.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("oifiui_history_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any write to oifiui_history_table, including rows of other users or rows outside
              // the ts filter, triggers a full recompute of the list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same bound query is run on every recompute; the cursor is closed each time but the
        // query itself is kept.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfHashValue = _cursor.getColumnIndexOrThrow("hashValue");
          final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow("ts");
          final int _cursorIndexOfTit = _cursor.getColumnIndexOrThrow("tit");
          final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
          final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfCat = _cursor.getColumnIndexOrThrow("cat");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfIsGuajiangUrl = _cursor.getColumnIndexOrThrow("isGuajiangUrl");
          final int _cursorIndexOfHasGuajiang = _cursor.getColumnIndexOrThrow("hasGuajiang");
          final int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
          final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
          final List<HistoryBean> _result = new ArrayList<HistoryBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HistoryBean _item;
            _item = new HistoryBean();
            _item.setHashValue(_cursor.getInt(_cursorIndexOfHashValue));
            _item.setTs(_cursor.getLong(_cursorIndexOfTs));
            _item.setTit(_cursor.getString(_cursorIndexOfTit));
            _item.setSubTitle(_cursor.getString(_cursorIndexOfSubTitle));
            _item.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
            _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _item.setContent(_cursor.getString(_cursorIndexOfContent));
            _item.setCat(_cursor.getString(_cursorIndexOfCat));
            _item.setType(_cursor.getString(_cursorIndexOfType));
            _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            final boolean _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsGuajiangUrl) != 0;
            _item.setGuajiangUrl(_tmp);
            final boolean _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHasGuajiang) != 0;
            _item.setHasGuajiang(_tmp_1);
            _item.setRid(_cursor.getString(_cursorIndexOfRid));
            _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is released only when the garbage collector finalizes this object, because
      // compute may rerun it at any point before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Lists rows of userId whose status equals the given value exactly, newest first; an empty list
   * when none match.
   */
  @Override
  public List<HistoryBean> queryAllHistoryByReadStatus(int status, String userId) {
    final String _sql = "SELECT * FROM oifiui_history_table WHERE  status= ?  AND userId=? ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfHashValue = _cursor.getColumnIndexOrThrow("hashValue");
      final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow("ts");
      final int _cursorIndexOfTit = _cursor.getColumnIndexOrThrow("tit");
      final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
      final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfCat = _cursor.getColumnIndexOrThrow("cat");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsGuajiangUrl = _cursor.getColumnIndexOrThrow("isGuajiangUrl");
      final int _cursorIndexOfHasGuajiang = _cursor.getColumnIndexOrThrow("hasGuajiang");
      final int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final List<HistoryBean> _result = new ArrayList<HistoryBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryBean _item;
        _item = new HistoryBean();
        _item.setHashValue(_cursor.getInt(_cursorIndexOfHashValue));
        _item.setTs(_cursor.getLong(_cursorIndexOfTs));
        _item.setTit(_cursor.getString(_cursorIndexOfTit));
        _item.setSubTitle(_cursor.getString(_cursorIndexOfSubTitle));
        _item.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setContent(_cursor.getString(_cursorIndexOfContent));
        _item.setCat(_cursor.getString(_cursorIndexOfCat));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        final boolean _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsGuajiangUrl) != 0;
        _item.setGuajiangUrl(_tmp);
        final boolean _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasGuajiang) != 0;
        _item.setHasGuajiang(_tmp_1);
        _item.setRid(_cursor.getString(_cursorIndexOfRid));
        _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData form of queryAllHistoryByReadStatus; status and userId are bound once and the list is
   * recomputed after every change to the table.
   */
  @Override
  public LiveData<List<HistoryBean>> queryAllHistoryByReadStatusLiveData(int status, String userId) {
    final String _sql = "SELECT * FROM oifiui_history_table WHERE  status= ?   AND userId=? ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return new ComputableLiveData<List<HistoryBean>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<HistoryBean> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("oifiui_history_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfHashValue = _cursor.getColumnIndexOrThrow("hashValue");
          final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow("ts");
          final int _cursorIndexOfTit = _cursor.getColumnIndexOrThrow("tit");
          final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
          final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfCat = _cursor.getColumnIndexOrThrow("cat");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfIsGuajiangUrl = _cursor.getColumnIndexOrThrow("isGuajiangUrl");
          final int _cursorIndexOfHasGuajiang = _cursor.getColumnIndexOrThrow("hasGuajiang");
          final int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
          final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
          final List<HistoryBean> _result = new ArrayList<HistoryBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HistoryBean _item;
            _item = new HistoryBean();
            _item.setHashValue(_cursor.getInt(_cursorIndexOfHashValue));
            _item.setTs(_cursor.getLong(_cursorIndexOfTs));
            _item.setTit(_cursor.getString(_cursorIndexOfTit));
            _item.setSubTitle(_cursor.getString(_cursorIndexOfSubTitle));
            _item.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
            _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _item.setContent(_cursor.getString(_cursorIndexOfContent));
            _item.setCat(_cursor.getString(_cursorIndexOfCat));
            _item.setType(_cursor.getString(_cursorIndexOfType));
            _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            final boolean _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsGuajiangUrl) != 0;
            _item.setGuajiangUrl(_tmp);
            final boolean _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHasGuajiang) != 0;
            _item.setHasGuajiang(_tmp_1);
            _item.setRid(_cursor.getString(_cursorIndexOfRid));
            _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Emits how many rows of userId have the given status, recomputed after each change to the
   * table.
   */
  @Override
  public LiveData<Integer> queryAllHistoryCountByReadStatusLiveData(int status, String userId) {
    final String _sql = "SELECT COUNT(*) FROM oifiui_history_table WHERE status= ? AND userId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return new ComputableLiveData<Integer>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("oifiui_history_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          // COUNT(*) always returns one row holding a non-null integer, so the value is 0 when
          // nothing matches; the null branches apply only if the cursor had no row or the column
          // were NULL.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Frees the count query once this object is finalized, after which no further recomputes
        // can use it.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Lists rows of userId that either have the given status or have isGuajiangUrl set and
   * hasGuajiang equal to the flag, newest first. Example: status 0 and hasGuajiang false select
   * rows with status 0 plus rows with isGuajiangUrl 1 and hasGuajiang 0.
   */
  @Override
  public List<HistoryBean> queryAllHistoryByGuajiangStatus(int status, boolean hasGuajiang,
      String userId) {
    // isGuajiangUrl is used directly as a truth value, so any nonzero stored value counts as set;
    // the parentheses keep the OR inside the userId filter.
    final String _sql = "SELECT * FROM oifiui_history_table WHERE userId=? AND (status= ? OR (isGuajiangUrl AND hasGuajiang=?)) ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Placeholders are bound in SQL order, userId then status then flag, which differs from this
    // method's parameter order.
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, status);
    _argIndex = 3;
    final int _tmp;
    // The flag is bound as 1 or 0 to match how the adapters store hasGuajiang.
    _tmp = hasGuajiang ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfHashValue = _cursor.getColumnIndexOrThrow("hashValue");
      final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow("ts");
      final int _cursorIndexOfTit = _cursor.getColumnIndexOrThrow("tit");
      final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
      final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfCat = _cursor.getColumnIndexOrThrow("cat");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsGuajiangUrl = _cursor.getColumnIndexOrThrow("isGuajiangUrl");
      final int _cursorIndexOfHasGuajiang = _cursor.getColumnIndexOrThrow("hasGuajiang");
      final int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final List<HistoryBean> _result = new ArrayList<HistoryBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryBean _item;
        _item = new HistoryBean();
        _item.setHashValue(_cursor.getInt(_cursorIndexOfHashValue));
        _item.setTs(_cursor.getLong(_cursorIndexOfTs));
        _item.setTit(_cursor.getString(_cursorIndexOfTit));
        _item.setSubTitle(_cursor.getString(_cursorIndexOfSubTitle));
        _item.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setContent(_cursor.getString(_cursorIndexOfContent));
        _item.setCat(_cursor.getString(_cursorIndexOfCat));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        final boolean _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsGuajiangUrl) != 0;
        _item.setGuajiangUrl(_tmp_1);
        final boolean _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHasGuajiang) != 0;
        _item.setHasGuajiang(_tmp_2);
        _item.setRid(_cursor.getString(_cursorIndexOfRid));
        _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData form of queryAllHistoryByGuajiangStatus; all three arguments are bound once and the
   * list is recomputed after every change to the table.
   */
  @Override
  public LiveData<List<HistoryBean>> queryAllHistoryByGuajiangStatusLiveData(int status,
      boolean hasGuajiang, String userId) {
    final String _sql = "SELECT * FROM oifiui_history_table WHERE userId=? AND (status= ? OR (isGuajiangUrl AND hasGuajiang=?)) ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, status);
    _argIndex = 3;
    final int _tmp;
    _tmp = hasGuajiang ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return new ComputableLiveData<List<HistoryBean>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<HistoryBean> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("oifiui_history_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfHashValue = _cursor.getColumnIndexOrThrow("hashValue");
          final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow("ts");
          final int _cursorIndexOfTit = _cursor.getColumnIndexOrThrow("tit");
          final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
          final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfCat = _cursor.getColumnIndexOrThrow("cat");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfIsGuajiangUrl = _cursor.getColumnIndexOrThrow("isGuajiangUrl");
          final int _cursorIndexOfHasGuajiang = _cursor.getColumnIndexOrThrow("hasGuajiang");
          final int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
          final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
          final List<HistoryBean> _result = new ArrayList<HistoryBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HistoryBean _item;
            _item = new HistoryBean();
            _item.setHashValue(_cursor.getInt(_cursorIndexOfHashValue));
            _item.setTs(_cursor.getLong(_cursorIndexOfTs));
            _item.setTit(_cursor.getString(_cursorIndexOfTit));
            _item.setSubTitle(_cursor.getString(_cursorIndexOfSubTitle));
            _item.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
            _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _item.setContent(_cursor.getString(_cursorIndexOfContent));
            _item.setCat(_cursor.getString(_cursorIndexOfCat));
            _item.setType(_cursor.getString(_cursorIndexOfType));
            _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            final boolean _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsGuajiangUrl) != 0;
            _item.setGuajiangUrl(_tmp_1);
            final boolean _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHasGuajiang) != 0;
            _item.setHasGuajiang(_tmp_2);
            _item.setRid(_cursor.getString(_cursorIndexOfRid));
            _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * keyword is used as the LIKE pattern as given, with no wildcards added, so a substring match
   * needs a pattern such as "%abc%"; a plain "abc" matches only titles equal to it, ignoring ASCII
   * case as SQLite LIKE does. A null keyword or a NULL tit never matches.
   */
  @Override
  public List<HistoryBean> queryHistoryByKeyword(String keyword, String userId) {
    final String _sql = "SELECT * FROM oifiui_history_table where tit like ? AND userId=? ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfHashValue = _cursor.getColumnIndexOrThrow("hashValue");
      final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow("ts");
      final int _cursorIndexOfTit = _cursor.getColumnIndexOrThrow("tit");
      final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
      final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfCat = _cursor.getColumnIndexOrThrow("cat");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsGuajiangUrl = _cursor.getColumnIndexOrThrow("isGuajiangUrl");
      final int _cursorIndexOfHasGuajiang = _cursor.getColumnIndexOrThrow("hasGuajiang");
      final int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final List<HistoryBean> _result = new ArrayList<HistoryBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryBean _item;
        _item = new HistoryBean();
        _item.setHashValue(_cursor.getInt(_cursorIndexOfHashValue));
        _item.setTs(_cursor.getLong(_cursorIndexOfTs));
        _item.setTit(_cursor.getString(_cursorIndexOfTit));
        _item.setSubTitle(_cursor.getString(_cursorIndexOfSubTitle));
        _item.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setContent(_cursor.getString(_cursorIndexOfContent));
        _item.setCat(_cursor.getString(_cursorIndexOfCat));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        final boolean _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsGuajiangUrl) != 0;
        _item.setGuajiangUrl(_tmp);
        final boolean _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasGuajiang) != 0;
        _item.setHasGuajiang(_tmp_1);
        _item.setRid(_cursor.getString(_cursorIndexOfRid));
        _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData form of queryHistoryByKeyword; the pattern and userId are fixed when this is called,
   * so a new search text needs a new call and a new LiveData.
   */
  @Override
  public LiveData<List<HistoryBean>> queryHistoryByKeywordLiveData(String keyword, String userId) {
    final String _sql = "SELECT * FROM oifiui_history_table where tit like ? AND userId=? ORDER BY ts DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return new ComputableLiveData<List<HistoryBean>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<HistoryBean> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("oifiui_history_table") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfHashValue = _cursor.getColumnIndexOrThrow("hashValue");
          final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow("ts");
          final int _cursorIndexOfTit = _cursor.getColumnIndexOrThrow("tit");
          final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
          final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfCat = _cursor.getColumnIndexOrThrow("cat");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfIsGuajiangUrl = _cursor.getColumnIndexOrThrow("isGuajiangUrl");
          final int _cursorIndexOfHasGuajiang = _cursor.getColumnIndexOrThrow("hasGuajiang");
          final int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
          final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
          final List<HistoryBean> _result = new ArrayList<HistoryBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HistoryBean _item;
            _item = new HistoryBean();
            _item.setHashValue(_cursor.getInt(_cursorIndexOfHashValue));
            _item.setTs(_cursor.getLong(_cursorIndexOfTs));
            _item.setTit(_cursor.getString(_cursorIndexOfTit));
            _item.setSubTitle(_cursor.getString(_cursorIndexOfSubTitle));
            _item.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
            _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _item.setContent(_cursor.getString(_cursorIndexOfContent));
            _item.setCat(_cursor.getString(_cursorIndexOfCat));
            _item.setType(_cursor.getString(_cursorIndexOfType));
            _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            final boolean _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsGuajiangUrl) != 0;
            _item.setGuajiangUrl(_tmp);
            final boolean _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHasGuajiang) != 0;
            _item.setHasGuajiang(_tmp_1);
            _item.setRid(_cursor.getString(_cursorIndexOfRid));
            _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the bound keyword query once this object is finalized, the same lifetime rule as
      // the other LiveData readers.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
