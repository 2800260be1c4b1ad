/*
 * Implements ModelDao for Trip objects kept in the MySpeedometerModel table. It writes and reads
 * fifteen columns: an id, start and current coordinates with their address strings, three integer
 * speeds, a numeric and a text distance, and date, duration and unit strings. The constructor
 * builds the insert, delete and update adapters plus two shared delete statements once. Each write
 * method wraps one of them in its own transaction, which commits only when the statement
 * completes. Reads acquire a pooled query, resolve each column index by name, then fill a new Trip
 * through its setters one column at a time, and every query, cursor and shared statement is
 * released in a finally block.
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

import app.history.model.Trip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class MySpeedometerDaoImpl implements ModelDao {
  /**
   * Every adapter and shared statement is bound to this database, and all transactions in this
   * class begin and end on it.
   */
  private final RoomDatabase __db;

  /**
   * Binds all fifteen Trip fields into the INSERT OR REPLACE statement built in the constructor.
   */
  private final EntityInsertionAdapter<Trip> __insertionAdapterOfMySpeedometerModel;

  /**
   * The delete adapter keys only on getId(); the update adapter rewrites every column of the row
   * matched by that same id.
   */
  private final EntityDeletionOrUpdateAdapter<Trip> __deletionAdapterOfMySpeedometerModel;

  private final EntityDeletionOrUpdateAdapter<Trip> __updateAdapterOfMySpeedometerModel;

  /**
   * Shared statements for deleteById and deleteAllModels, compiled once and reused through acquire
   * and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllModels;

  public MySpeedometerDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // nullif maps an id of 0 to NULL, so a Trip created with id 0 is inserted without an explicit
    // id. A Trip with id 12 is written as 12, and OR REPLACE makes it overwrite any conflicting
    // row rather than fail.
    this.__insertionAdapterOfMySpeedometerModel = new EntityInsertionAdapter<Trip>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MySpeedometerModel` (`id`,`startLatitude`,`startLongitude`,`startAddress`,`myLatitude`,`myLongitude`,`myAddress`,`myCurrentSpeed`,`myMaxSpeed`,`myAvgSpeed`,`myDistance`,`myDistanceString`,`date`,`duration`,`speedoMeterUnit`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        // Bind indexes follow the column list in the query string. Shifting one bind would
        // misplace every later value, so a new column must be added at the same position in both.
        stmt.bindLong(1, value.getId());
        // Coordinates and distance are primitive doubles bound directly without a null branch;
        // only the String fields need one.
        stmt.bindDouble(2, value.getStartLatitude());
        stmt.bindDouble(3, value.getStartLongitude());
        if (value.getStartAddress() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStartAddress());
        }
        stmt.bindDouble(5, value.getMyLatitude());
        stmt.bindDouble(6, value.getMyLongitude());
        if (value.getMyAddress() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMyAddress());
        }
        // The three speeds are bound as longs here and read back with getInt, so they are stored
        // as whole numbers.
        stmt.bindLong(8, value.getMyCurrentSpeed());
        stmt.bindLong(9, value.getMyMaxSpeed());
        stmt.bindLong(10, value.getMyAvgSpeed());
        stmt.bindDouble(11, value.getMyDistance());
        // A null text distance, date, duration or unit is stored as SQL NULL; reads turn it back
        // into null.
        if (value.getMyDistanceString() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMyDistanceString());
        }
        if (value.getDate() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDate());
        }
        if (value.getDuration() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDuration());
        }
        if (value.getSpeedoMeterUnit() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSpeedoMeterUnit());
        }
      }
    };
    // Deletes by id only. The other Trip fields are ignored, and an id with no row deletes
    // nothing.
    this.__deletionAdapterOfMySpeedometerModel = new EntityDeletionOrUpdateAdapter<Trip>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MySpeedometerModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Same fifteen bindings as the insert, plus a sixteenth for the WHERE key. UPDATE OR ABORT
    // cancels the statement if a constraint fails.
    this.__updateAdapterOfMySpeedometerModel = new EntityDeletionOrUpdateAdapter<Trip>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `MySpeedometerModel` SET `id` = ?,`startLatitude` = ?,`startLongitude` = ?,`startAddress` = ?,`myLatitude` = ?,`myLongitude` = ?,`myAddress` = ?,`myCurrentSpeed` = ?,`myMaxSpeed` = ?,`myAvgSpeed` = ?,`myDistance` = ?,`myDistanceString` = ?,`date` = ?,`duration` = ?,`speedoMeterUnit` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        stmt.bindLong(1, value.getId());
        stmt.bindDouble(2, value.getStartLatitude());
        stmt.bindDouble(3, value.getStartLongitude());
        if (value.getStartAddress() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStartAddress());
        }
        stmt.bindDouble(5, value.getMyLatitude());
        stmt.bindDouble(6, value.getMyLongitude());
        if (value.getMyAddress() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMyAddress());
        }
        stmt.bindLong(8, value.getMyCurrentSpeed());
        stmt.bindLong(9, value.getMyMaxSpeed());
        stmt.bindLong(10, value.getMyAvgSpeed());
        stmt.bindDouble(11, value.getMyDistance());
        if (value.getMyDistanceString() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMyDistanceString());
        }
        if (value.getDate() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDate());
        }
        if (value.getDuration() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDuration());
        }
        if (value.getSpeedoMeterUnit() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSpeedoMeterUnit());
        }
        // Index 16 is the WHERE key, so for a Trip with id 12 both index 1 and index 16 bind 12
        // and the row keeps its id. If no row has id 12, the update changes nothing.
        stmt.bindLong(16, value.getId());
      }
    };
    // Shared statement behind deleteById, whose one argument is the id.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MySpeedometerModel WHERE id=?";
        return _query;
      }
    };
    // Shared statement behind deleteAllModels, which has no arguments and clears the whole table.
    this.__preparedStmtOfDeleteAllModels = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MySpeedometerModel";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one trip in its own transaction, using the bindings prepared by the
   * insertion adapter.
   */
  @Override
  public void insertSingleModel(final Trip trip) {
    // Room's check that the caller is not inside a suspending transaction, run before a new
    // transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMySpeedometerModel.insert(trip);
      // Success is marked only after insert returns. If it throws, endTransaction rolls back and
      // nothing is written.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose id matches the trip's id, in its own transaction.
   */
  @Override
  public void deleteSingleModel(final Trip trip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfMySpeedometerModel.handle(trip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the stored row whose id matches the trip, in its own transaction; a trip with no
   * stored row leaves the table unchanged.
   */
  @Override
  public void updateSingleModel(final Trip trip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMySpeedometerModel.handle(trip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row with this id. The statement is bound before the transaction starts and
   * released after it ends, in finally, even when executing throws.
   */
  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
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
   * Clears the table in one statement inside a transaction; on an empty table it simply removes
   * nothing.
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
  public List<Trip> getAllModels() {
    // No arguments, so the pooled query is acquired with a count of 0 and released after the
    // cursor is closed.
    final String _sql = "SELECT* FROM MySpeedometerModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All fifteen indexes are looked up by name once, before the loop, so column order in the
      // table does not matter, but a missing column throws at once.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "startLatitude");
      final int _cursorIndexOfStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "startLongitude");
      final int _cursorIndexOfStartAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "startAddress");
      final int _cursorIndexOfMyLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "myLatitude");
      final int _cursorIndexOfMyLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "myLongitude");
      final int _cursorIndexOfMyAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "myAddress");
      final int _cursorIndexOfMyCurrentSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "myCurrentSpeed");
      final int _cursorIndexOfMyMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "myMaxSpeed");
      final int _cursorIndexOfMyAvgSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "myAvgSpeed");
      final int _cursorIndexOfMyDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "myDistance");
      final int _cursorIndexOfMyDistanceString = CursorUtil.getColumnIndexOrThrow(_cursor, "myDistanceString");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSpeedoMeterUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "speedoMeterUnit");
      // Presized to the row count. An empty table returns an empty list rather than null.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Trip _item;
        // Each row starts from a new Trip built with the no-argument constructor. Any Trip field
        // not set below keeps whatever that constructor gives it.
        _item = new Trip();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setStartLatitude(_cursor.getDouble(_cursorIndexOfStartLatitude));
        _item.setStartLongitude(_cursor.getDouble(_cursorIndexOfStartLongitude));
        final String _tmpStartAddress;
        // Text columns are checked for NULL first, so a stored NULL becomes a null field instead
        // of being read as a string.
        if (_cursor.isNull(_cursorIndexOfStartAddress)) {
          _tmpStartAddress = null;
        } else {
          _tmpStartAddress = _cursor.getString(_cursorIndexOfStartAddress);
        }
        _item.setStartAddress(_tmpStartAddress);
        _item.setMyLatitude(_cursor.getDouble(_cursorIndexOfMyLatitude));
        _item.setMyLongitude(_cursor.getDouble(_cursorIndexOfMyLongitude));
        final String _tmpMyAddress;
        if (_cursor.isNull(_cursorIndexOfMyAddress)) {
          _tmpMyAddress = null;
        } else {
          _tmpMyAddress = _cursor.getString(_cursorIndexOfMyAddress);
        }
        _item.setMyAddress(_tmpMyAddress);
        // Speeds come back through getInt, matching how they were written as whole numbers.
        _item.setMyCurrentSpeed(_cursor.getInt(_cursorIndexOfMyCurrentSpeed));
        _item.setMyMaxSpeed(_cursor.getInt(_cursorIndexOfMyMaxSpeed));
        _item.setMyAvgSpeed(_cursor.getInt(_cursorIndexOfMyAvgSpeed));
        _item.setMyDistance(_cursor.getDouble(_cursorIndexOfMyDistance));
        final String _tmpMyDistanceString;
        if (_cursor.isNull(_cursorIndexOfMyDistanceString)) {
          _tmpMyDistanceString = null;
        } else {
          _tmpMyDistanceString = _cursor.getString(_cursorIndexOfMyDistanceString);
        }
        _item.setMyDistanceString(_tmpMyDistanceString);
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        _item.setDate(_tmpDate);
        final String _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        }
        _item.setDuration(_tmpDuration);
        final String _tmpSpeedoMeterUnit;
        if (_cursor.isNull(_cursorIndexOfSpeedoMeterUnit)) {
          _tmpSpeedoMeterUnit = null;
        } else {
          _tmpSpeedoMeterUnit = _cursor.getString(_cursorIndexOfSpeedoMeterUnit);
        }
        _item.setSpeedoMeterUnit(_tmpSpeedoMeterUnit);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both happen even if reading
      // a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Trip getByIdSingleModel(final int id) {
    final String _sql = "SELECT* FROM MySpeedometerModel WHERE id=?";
    // One bind argument: the requested id at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "startLatitude");
      final int _cursorIndexOfStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "startLongitude");
      final int _cursorIndexOfStartAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "startAddress");
      final int _cursorIndexOfMyLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "myLatitude");
      final int _cursorIndexOfMyLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "myLongitude");
      final int _cursorIndexOfMyAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "myAddress");
      final int _cursorIndexOfMyCurrentSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "myCurrentSpeed");
      final int _cursorIndexOfMyMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "myMaxSpeed");
      final int _cursorIndexOfMyAvgSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "myAvgSpeed");
      final int _cursorIndexOfMyDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "myDistance");
      final int _cursorIndexOfMyDistanceString = CursorUtil.getColumnIndexOrThrow(_cursor, "myDistanceString");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSpeedoMeterUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "speedoMeterUnit");
      final Trip _result;
      // Only the first matching row is used. When no trip has this id, the method returns null, so
      // callers must check for it.
      if(_cursor.moveToFirst()) {
        _result = new Trip();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setStartLatitude(_cursor.getDouble(_cursorIndexOfStartLatitude));
        _result.setStartLongitude(_cursor.getDouble(_cursorIndexOfStartLongitude));
        final String _tmpStartAddress;
        if (_cursor.isNull(_cursorIndexOfStartAddress)) {
          _tmpStartAddress = null;
        } else {
          _tmpStartAddress = _cursor.getString(_cursorIndexOfStartAddress);
        }
        _result.setStartAddress(_tmpStartAddress);
        _result.setMyLatitude(_cursor.getDouble(_cursorIndexOfMyLatitude));
        _result.setMyLongitude(_cursor.getDouble(_cursorIndexOfMyLongitude));
        final String _tmpMyAddress;
        if (_cursor.isNull(_cursorIndexOfMyAddress)) {
          _tmpMyAddress = null;
        } else {
          _tmpMyAddress = _cursor.getString(_cursorIndexOfMyAddress);
        }
        _result.setMyAddress(_tmpMyAddress);
        _result.setMyCurrentSpeed(_cursor.getInt(_cursorIndexOfMyCurrentSpeed));
        _result.setMyMaxSpeed(_cursor.getInt(_cursorIndexOfMyMaxSpeed));
        _result.setMyAvgSpeed(_cursor.getInt(_cursorIndexOfMyAvgSpeed));
        _result.setMyDistance(_cursor.getDouble(_cursorIndexOfMyDistance));
        final String _tmpMyDistanceString;
        if (_cursor.isNull(_cursorIndexOfMyDistanceString)) {
          _tmpMyDistanceString = null;
        } else {
          _tmpMyDistanceString = _cursor.getString(_cursorIndexOfMyDistanceString);
        }
        _result.setMyDistanceString(_tmpMyDistanceString);
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        _result.setDate(_tmpDate);
        final String _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        }
        _result.setDuration(_tmpDuration);
        final String _tmpSpeedoMeterUnit;
        if (_cursor.isNull(_cursorIndexOfSpeedoMeterUnit)) {
          _tmpSpeedoMeterUnit = null;
        } else {
          _tmpSpeedoMeterUnit = _cursor.getString(_cursorIndexOfSpeedoMeterUnit);
        }
        _result.setSpeedoMeterUnit(_tmpSpeedoMeterUnit);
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
   * No converter classes are listed, because every Trip column is a plain number or string bound
   * and read directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
