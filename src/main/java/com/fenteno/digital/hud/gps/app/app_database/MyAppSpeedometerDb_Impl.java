/*
 * Concrete Room database behind MyAppSpeedometerDb: builds the SQLite open helper, the change
 * tracker and both DAO objects. createOpenHelper wraps a schema delegate at version 2. Its
 * callbacks create, drop, open and validate the MySpeedometerModel and AppLeaderboardModel tables,
 * and Room calls them as the file is created, opened or migrated. The invalidation tracker watches
 * the same two tables and clearAllTables empties both. Each DAO getter builds its implementation
 * once and returns that same object on every later call.
 */
package com.fenteno.digital.hud.gps.app.app_database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.dao.AppLeaderboardDao;
import app.data.dao.AppLeaderboardDaoImpl;
import app.data.dao.ModelDao;
import app.data.dao.MySpeedometerDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class MyAppSpeedometerDb_Impl extends MyAppSpeedometerDb {
  /**
   * Volatile so that a DAO published inside the synchronized block is seen by threads that read it
   * on the lock-free fast path.
   */
  private volatile ModelDao _myAppSpeedometerDao;

  private volatile AppLeaderboardDao _myLeaderboardDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The version number 2 and the identity hash passed after this delegate are what Room compares
    // with the opened file to decide between creating, migrating or accepting the schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns declared NOT NULL here line up with the notNull flag set to true in
        // onValidateSchema; the two lists must change together or validation fails on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MySpeedometerModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `startLatitude` REAL NOT NULL, `startLongitude` REAL NOT NULL, `startAddress` TEXT, `myLatitude` REAL NOT NULL, `myLongitude` REAL NOT NULL, `myAddress` TEXT, `myCurrentSpeed` INTEGER NOT NULL, `myMaxSpeed` INTEGER NOT NULL, `myAvgSpeed` INTEGER NOT NULL, `myDistance` REAL NOT NULL, `myDistanceString` TEXT, `date` TEXT, `duration` TEXT, `speedoMeterUnit` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppLeaderboardModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT, `listUsers` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the same identity hash that is passed to RoomOpenHelper below, so a freshly
        // created file matches on its next open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a892de05fd093b3963442697e22bcbec')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used on destructive fallback: both tables are removed here and then recreated by
        // createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `MySpeedometerModel`");
        _db.execSQL("DROP TABLE IF EXISTS `AppLeaderboardModel`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker is set up before any registered
        // callback's onOpen runs, so those callbacks see a ready tracker.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Sized for the 15 columns of MySpeedometerModel; the expected schema is built here and
        // compared with what the file actually holds.
        final HashMap<String, TableInfo.Column> _columnsMySpeedometerModel = new HashMap<String, TableInfo.Column>(15);
        // The arguments are the column name, type, notNull flag, primary-key position, default
        // value and creation source. For id this means INTEGER, not null, first key column, no
        // default.
        _columnsMySpeedometerModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsMySpeedometerModel.put("startLatitude", new TableInfo.Column("startLatitude", "REAL", true, 0, null, 1));
        _columnsMySpeedometerModel.put("startLongitude", new TableInfo.Column("startLongitude", "REAL", true, 0, null, 1));
        _columnsMySpeedometerModel.put("startAddress", new TableInfo.Column("startAddress", "TEXT", false, 0, null, 1));
        _columnsMySpeedometerModel.put("myLatitude", new TableInfo.Column("myLatitude", "REAL", true, 0, null, 1));
        _columnsMySpeedometerModel.put("myLongitude", new TableInfo.Column("myLongitude", "REAL", true, 0, null, 1));
        _columnsMySpeedometerModel.put("myAddress", new TableInfo.Column("myAddress", "TEXT", false, 0, null, 1));
        _columnsMySpeedometerModel.put("myCurrentSpeed", new TableInfo.Column("myCurrentSpeed", "INTEGER", true, 0, null, 1));
        _columnsMySpeedometerModel.put("myMaxSpeed", new TableInfo.Column("myMaxSpeed", "INTEGER", true, 0, null, 1));
        _columnsMySpeedometerModel.put("myAvgSpeed", new TableInfo.Column("myAvgSpeed", "INTEGER", true, 0, null, 1));
        _columnsMySpeedometerModel.put("myDistance", new TableInfo.Column("myDistance", "REAL", true, 0, null, 1));
        _columnsMySpeedometerModel.put("myDistanceString", new TableInfo.Column("myDistanceString", "TEXT", false, 0, null, 1));
        _columnsMySpeedometerModel.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, 1));
        _columnsMySpeedometerModel.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, 1));
        _columnsMySpeedometerModel.put("speedoMeterUnit", new TableInfo.Column("speedoMeterUnit", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMySpeedometerModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMySpeedometerModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMySpeedometerModel = new TableInfo("MySpeedometerModel", _columnsMySpeedometerModel, _foreignKeysMySpeedometerModel, _indicesMySpeedometerModel);
        // Reads the live table definition from the opened file so that it can be compared with the
        // expected one.
        final TableInfo _existingMySpeedometerModel = TableInfo.read(_db, "MySpeedometerModel");
        // Returns at the first mismatch, so a broken MySpeedometerModel table hides any mismatch
        // in AppLeaderboardModel. The message shows the expected and found definitions side by
        // side.
        if (!_infoMySpeedometerModel.equals(_existingMySpeedometerModel)) {
          return new RoomOpenHelper.ValidationResult(false, "MySpeedometerModel(com.fenteno.digital.hud.gps.app.app_models.MySpeedometerModel).\n"
                  + " Expected:\n" + _infoMySpeedometerModel + "\n"
                  + " Found:\n" + _existingMySpeedometerModel);
        }
        // Three columns: id as the first primary-key column, plus nullable date and listUsers
        // text.
        final HashMap<String, TableInfo.Column> _columnsAppLeaderboardModel = new HashMap<String, TableInfo.Column>(3);
        _columnsAppLeaderboardModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsAppLeaderboardModel.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, 1));
        _columnsAppLeaderboardModel.put("listUsers", new TableInfo.Column("listUsers", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppLeaderboardModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppLeaderboardModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppLeaderboardModel = new TableInfo("AppLeaderboardModel", _columnsAppLeaderboardModel, _foreignKeysAppLeaderboardModel, _indicesAppLeaderboardModel);
        final TableInfo _existingAppLeaderboardModel = TableInfo.read(_db, "AppLeaderboardModel");
        if (!_infoAppLeaderboardModel.equals(_existingAppLeaderboardModel)) {
          return new RoomOpenHelper.ValidationResult(false, "AppLeaderboardModel(com.fenteno.digital.hud.gps.app.app_models.AppLeaderboardModel).\n"
                  + " Expected:\n" + _infoAppLeaderboardModel + "\n"
                  + " Found:\n" + _existingAppLeaderboardModel);
        }
        // Reached only when both tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "a892de05fd093b3963442697e22bcbec", "e88ee71065794e11ddb0cdce17124af8");
    // The open helper takes the file name from the Room configuration and routes every create,
    // open and upgrade event through the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so only the two named tables are tracked for
    // changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MySpeedometerModel","AppLeaderboardModel");
  }

  @Override
  public void clearAllTables() {
    // Guards against running this bulk delete on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MySpeedometerModel`");
      _db.execSQL("DELETE FROM `AppLeaderboardModel`");
      super.setTransactionSuccessful();
    } finally {
      // If setTransactionSuccessful was not reached, ending the transaction rolls both deletes
      // back; the cleanup after it runs either way.
      super.endTransaction();
      // A full WAL checkpoint moves logged pages into the main file, and the cursor is closed at
      // once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside an open SQLite transaction, so it is skipped when an outer
      // transaction is still active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ModelDao getSpeedometerDao() {
    // Fast path: once the DAO exists, it is returned without taking the lock.
    if (_myAppSpeedometerDao != null) {
      return _myAppSpeedometerDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so that two threads racing past the first check still
        // create only one instance.
        if(_myAppSpeedometerDao == null) {
          _myAppSpeedometerDao = new MySpeedometerDaoImpl(this);
        }
        return _myAppSpeedometerDao;
      }
    }
  }

  @Override
  public AppLeaderboardDao getLeaderboardDao() {
    if (_myLeaderboardDao != null) {
      return _myLeaderboardDao;
    } else {
      synchronized(this) {
        // Same double-checked creation as the speedometer DAO, guarded by the same lock on this
        // database.
        if(_myLeaderboardDao == null) {
          _myLeaderboardDao = new AppLeaderboardDaoImpl(this);
        }
        return _myLeaderboardDao;
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converters its generated implementation reports needing.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ModelDao.class, MySpeedometerDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AppLeaderboardDao.class, AppLeaderboardDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
