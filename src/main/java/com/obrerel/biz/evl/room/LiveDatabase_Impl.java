/*
 * Concrete Room database behind LiveDatabase: it builds the SQLite open helper at schema version
 * 4, creates, drops and validates the RoomEvlEvent table, and hands out one shared event DAO. When
 * the file opens, RoomOpenHelper creates tables for a new file or runs the registered migrations
 * for an older one, then checks the stored identity hash and onValidateSchema before onOpen sets
 * up the invalidation tracker. clearAllTables and the DAO both work through this same instance.
 */
package com.obrerel.biz.evl.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.evl.store.EvlEventDao;
import app.evl.store.EvlEventDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class LiveDatabase_Impl extends LiveDatabase {
  /**
   * Created lazily by getEvlEventDao; volatile so the unlocked fast path sees a fully constructed
   * DAO.
   */
  private volatile EvlEventDao _evlEventDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only RoomEvlEvent is tracked for change notifications; there are no shadow tables or views
    // to map.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RoomEvlEvent");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 passed to the delegate is the schema version, so a file at a lower version is
    // migrated; the identity hash passed after this delegate must equal the one written into
    // room_master_table below, or the hash check fails on open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RoomEvlEvent` (`id` TEXT NOT NULL, `evtID` TEXT, `evtData` TEXT, `evtTs` INTEGER NOT NULL, `evtTrigger` TEXT, `evtCat` TEXT, `afid` TEXT, `curSubType` INTEGER NOT NULL, `curSubIsTrial` INTEGER NOT NULL, `postState` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Row 42 of room_master_table stores the schema identity hash that RoomOpenHelper compares
        // on each later open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd517bfe2d03f85792d3f959085449745')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on a destructive migration; callbacks are told only after the table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `RoomEvlEvent`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before the invalidation tracker is initialised on it, and user
        // callbacks run last so they see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step touches the schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of RoomEvlEvent: each Column gives name, type, not-null flag and primary
        // key position, so id is the only key at position 1, and evtTs, curSubType, curSubIsTrial
        // and postState must be NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsRoomEvlEvent = new HashMap<String, TableInfo.Column>(10);
        _columnsRoomEvlEvent.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsRoomEvlEvent.put("evtID", new TableInfo.Column("evtID", "TEXT", false, 0, null, 1));
        _columnsRoomEvlEvent.put("evtData", new TableInfo.Column("evtData", "TEXT", false, 0, null, 1));
        _columnsRoomEvlEvent.put("evtTs", new TableInfo.Column("evtTs", "INTEGER", true, 0, null, 1));
        _columnsRoomEvlEvent.put("evtTrigger", new TableInfo.Column("evtTrigger", "TEXT", false, 0, null, 1));
        _columnsRoomEvlEvent.put("evtCat", new TableInfo.Column("evtCat", "TEXT", false, 0, null, 1));
        _columnsRoomEvlEvent.put("afid", new TableInfo.Column("afid", "TEXT", false, 0, null, 1));
        _columnsRoomEvlEvent.put("curSubType", new TableInfo.Column("curSubType", "INTEGER", true, 0, null, 1));
        _columnsRoomEvlEvent.put("curSubIsTrial", new TableInfo.Column("curSubIsTrial", "INTEGER", true, 0, null, 1));
        _columnsRoomEvlEvent.put("postState", new TableInfo.Column("postState", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoomEvlEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoomEvlEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomEvlEvent = new TableInfo("RoomEvlEvent", _columnsRoomEvlEvent, _foreignKeysRoomEvlEvent, _indicesRoomEvlEvent);
        final TableInfo _existingRoomEvlEvent = TableInfo.read(_db, "RoomEvlEvent");
        // Example: if a migration created evtTs without NOT NULL, the table read from disk differs
        // from the expected one, and the false result carries both descriptions, which makes
        // RoomOpenHelper throw instead of opening the database.
        if (! _infoRoomEvlEvent.equals(_existingRoomEvlEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "RoomEvlEvent(com.obrerel.biz.evl.room.RoomEvlEvent).\n"
                  + " Expected:\n" + _infoRoomEvlEvent + "\n"
                  + " Found:\n" + _existingRoomEvlEvent);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d517bfe2d03f85792d3f959085449745", "51389010b238b7dc00440fe701991803");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, so this must run on a background thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete commits only if setTransactionSuccessful is reached; an exception skips that
      // call, and endTransaction then rolls the delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `RoomEvlEvent`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public EvlEventDao getEvlEventDao() {
    // Double-checked creation gives one EvlEventDaoImpl per database instance and takes the lock
    // only while the field is still null.
    if (_evlEventDao != null) {
      return _evlEventDao;
    } else {
      synchronized(this) {
        if(_evlEventDao == null) {
          _evlEventDao = new EvlEventDaoImpl(this);
        }
        return _evlEventDao;
      }
    }
  }
}
