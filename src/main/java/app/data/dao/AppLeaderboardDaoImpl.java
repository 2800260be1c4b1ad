/*
 * Implements AppLeaderboardDao over a Room database, storing each AppLeaderboardModel as an id, a
 * date string and a listUsers column that holds the user list serialized by ListConverter. The
 * constructor builds three entity adapters and two shared statements once. Each write method
 * reuses one of them inside its own transaction, which commits only if the statement finished. The
 * read methods run a pooled query, look columns up by name and rebuild models through the
 * AppLeaderboardModel constructor, turning the stored string back into a UserInfo list. Pooled
 * queries, cursors and shared statements are released in finally blocks, so they return to Room
 * even when a call throws.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.history.model.AppLeaderboardModel;
import app.history.model.UserInfo;
import app.util.ListConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class AppLeaderboardDaoImpl implements AppLeaderboardDao {
  /**
   * Every adapter and statement below is bound to this database, and each method opens and ends
   * its transactions on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppLeaderboardModel> __insertionAdapterOfAppLeaderboardModel;

  private final EntityDeletionOrUpdateAdapter<AppLeaderboardModel> __deletionAdapterOfAppLeaderboardModel;

  private final EntityDeletionOrUpdateAdapter<AppLeaderboardModel> __updateAdapterOfAppLeaderboardModel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllModels;

  public AppLeaderboardDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // nullif turns an id of 0 into NULL, so a new model with id 0 is written without an id of its
    // own. A nonzero id such as 7 is written as 7, and OR REPLACE makes it overwrite a conflicting
    // existing row instead of failing.
    this.__insertionAdapterOfAppLeaderboardModel = new EntityInsertionAdapter<AppLeaderboardModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AppLeaderboardModel` (`id`,`date`,`listUsers`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppLeaderboardModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDate());
        }
        final String _tmp;
        // The user list is stored as one string. If the converter yields null, the column is bound
        // to NULL, and reads later pass that NULL back to stringToUserModelList.
        _tmp = ListConverter.someObjectListToString(value.getListUsers());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    // Deletion matches on id alone, so only getId() of the passed model matters; a model whose id
    // has no row deletes nothing.
    this.__deletionAdapterOfAppLeaderboardModel = new EntityDeletionOrUpdateAdapter<AppLeaderboardModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AppLeaderboardModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppLeaderboardModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Rewrites every column of the row whose id equals the model's id. The id is bound twice, at
    // index 1 for SET and at index 4 for WHERE, so for id 7 both slots hold 7 and the key stays
    // the same. If no row matches, nothing changes.
    this.__updateAdapterOfAppLeaderboardModel = new EntityDeletionOrUpdateAdapter<AppLeaderboardModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `AppLeaderboardModel` SET `id` = ?,`date` = ?,`listUsers` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppLeaderboardModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDate());
        }
        final String _tmp;
        _tmp = ListConverter.someObjectListToString(value.getListUsers());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getId());
      }
    };
    // Shared delete-by-id statement; acquire and release around each use let one compiled
    // statement serve repeated calls.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AppLeaderboardModel WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllModels = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AppLeaderboardModel";
        return _query;
      }
    };
  }

  @Override
  public void insertSingleModel(final AppLeaderboardModel model) {
    // Room's check that the caller is not inside a suspending transaction, made before this method
    // opens its own transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppLeaderboardModel.insert(model);
      // Marking success before endTransaction commits the insert. If insert throws, this line is
      // skipped and endTransaction rolls the work back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSingleModel(final AppLeaderboardModel model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAppLeaderboardModel.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSingleModel(final AppLeaderboardModel model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAppLeaderboardModel.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts and released only after endTransaction.
    // That keeps it from being handed out again while it is still executing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Removes every row with one statement; on an empty table it simply deletes nothing.
   */
  @Override
  public void deleteAllModels() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllModels.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllModels.release(_stmt);
    }
  }

  @Override
  public List<AppLeaderboardModel> getAllModels() {
    // The query has no arguments, so the pooled query is acquired with a count of 0; it is
    // released after the cursor closes, in the finally block.
    final String _sql = "SELECT* FROM AppLeaderboardModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved by name, so their order in the table does not matter, but a missing
      // column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfListUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "listUsers");
      // Presized to the row count. An empty table yields an empty list, never null.
      final List<AppLeaderboardModel> _result = new ArrayList<AppLeaderboardModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppLeaderboardModel _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        final List<UserInfo> _tmpListUsers;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfListUsers)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfListUsers);
        }
        // Turns the stored string back into a UserInfo list; a NULL column reaches the converter
        // as null.
        _tmpListUsers = ListConverter.stringToUserModelList(_tmp);
        _item = new AppLeaderboardModel(_tmpId,_tmpDate,_tmpListUsers);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppLeaderboardModel getByIdSingleModel(final int id) {
    final String _sql = "SELECT* FROM AppLeaderboardModel WHERE id=?";
    // One bind argument: the requested id at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfListUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "listUsers");
      final AppLeaderboardModel _result;
      // Only the first matching row is read. When no row has this id, the method returns null, so
      // callers must handle that case.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        final List<UserInfo> _tmpListUsers;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfListUsers)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfListUsers);
        }
        _tmpListUsers = ListConverter.stringToUserModelList(_tmp);
        _result = new AppLeaderboardModel(_tmpId,_tmpDate,_tmpListUsers);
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
   * No converter classes are listed, because listUsers is converted by direct static calls to
   * ListConverter in the adapters and readers.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
