/*
 * Implements AppDatabase for Room's schema version 6, which has four name-keyed preference tables
 * and the BmiData table. createOpenHelper gives Room an open callback that creates the tables on a
 * new database, drops them on a destructive rebuild and checks an existing database column by
 * column before use. The stored identity hash decides whether an existing database is accepted at
 * all. The invalidation tracker watches the same five tables, and clearAllTables empties them in
 * one transaction. Each of the two DAOs is made lazily, once per database instance, and all of its
 * queries and transactions run on that database.
 */
package com.pelsanex.bmiweighttracker.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Stored in room_master_table; a database whose stored hash differs from this one (for the
  // same version) fails to open, so any change to the statements below needs a new version.
  private static final String IDENTITY_HASH = "fe1179d747fed3378cdb660aba57de2f";

  // Filled on the first call to preferencesDao and then reused; volatile lets the check outside
  // the lock see an object that another thread has fully built.
  private volatile PreferencesDao _preferencesDao;

  // Holds the BmiDataDao in the same lazy, once-only way as the field above.
  private volatile BmiDataDao _bmiDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 6 is the schema version. RoomOpenHelper calls createAllTables for a new file. When the
    // stored version is older, it runs the registered migrations and then onValidateSchema; if
    // there is no migration path and destructive migration is allowed, it calls dropAllTables and
    // then createAllTables. The identity hash is passed as both the current and the legacy hash,
    // so exactly one stored hash is accepted.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Version-6 schema: the four preference tables are keyed by name; BmiData's id is
        // assigned by SQLite when an insert binds 0 (see nullif in BmiDataDao_Impl).
        _db.execSQL("CREATE TABLE IF NOT EXISTS `StringPreference` (`name` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DoublePreference` (`name` TEXT NOT NULL, `value` REAL, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `IntPreference` (`name` TEXT NOT NULL, `value` INTEGER, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BooleanPreference` (`name` TEXT NOT NULL, `value` INTEGER, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BmiData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `firebaseId` TEXT, `lastEdited` INTEGER, `deleted` INTEGER NOT NULL, `weight` REAL NOT NULL, `bodyFat` REAL, `skeletalFat` REAL, `visceralFat` REAL, `image1Base64` TEXT, `image2Base64` TEXT, `image3Base64` TEXT, `image4Base64` TEXT, `dateMillis` INTEGER NOT NULL, `note` TEXT)");
        // room_master_table keeps the identity hash, so the next open can compare it with
        // IDENTITY_HASH and know the file already has this schema.
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `StringPreference`");
        _db.execSQL("DROP TABLE IF EXISTS `DoublePreference`");
        _db.execSQL("DROP TABLE IF EXISTS `IntPreference`");
        _db.execSQL("DROP TABLE IF EXISTS `BooleanPreference`");
        _db.execSQL("DROP TABLE IF EXISTS `BmiData`");
        // Left over from versions 4 and 5, so a destructive rebuild leaves no stray table.
        _db.execSQL("DROP TABLE IF EXISTS `stepsDay`");
        // Callbacks added on the database builder hear of the rebuild only after every table is
        // gone.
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
        // mDatabase is set before the tracker starts, because the tracker prepares its change log
        // on this connection; only then are the builder's callbacks told the database is open.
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
        // Runs before any migration step, so migrations work on tables that have no Room full-text
        // sync triggers attached.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Runs after migrations (and on a database without room_master_table): each table must
      // match the version-6 schema column by column, else the open fails with both shapes named.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Tables are checked in a fixed order and the first mismatch is returned, so the error
        // names one table even when several differ.
        final RoomOpenHelper.ValidationResult _stringResult = validatePreference(_db, "StringPreference", "TEXT");
        if (!_stringResult.isValid) {
          return _stringResult;
        }
        final RoomOpenHelper.ValidationResult _doubleResult = validatePreference(_db, "DoublePreference", "REAL");
        if (!_doubleResult.isValid) {
          return _doubleResult;
        }
        final RoomOpenHelper.ValidationResult _intResult = validatePreference(_db, "IntPreference", "INTEGER");
        if (!_intResult.isValid) {
          return _intResult;
        }
        // Booleans are stored as INTEGER, so this table has the same expected shape as
        // IntPreference.
        final RoomOpenHelper.ValidationResult _booleanResult = validatePreference(_db, "BooleanPreference", "INTEGER");
        if (!_booleanResult.isValid) {
          return _booleanResult;
        }
        // Fourteen columns, one for each column in the CREATE statement for BmiData; the map's
        // capacity matches that count.
        final HashMap<String, TableInfo.Column> _columnsBmiData = new HashMap<String, TableInfo.Column>(14);
        // The arguments are name, type, notNull, primaryKeyPosition, default value and origin. id
        // is the only key column (position 1), and notNull is true only for id, deleted, weight
        // and dateMillis, as in the NOT NULL clauses of the CREATE statement.
        _columnsBmiData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBmiData.put("firebaseId", new TableInfo.Column("firebaseId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBmiData.put("lastEdited", new TableInfo.Column("lastEdited", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBmiData.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBmiData.put("weight", new TableInfo.Column("weight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBmiData.put("bodyFat", new TableInfo.Column("bodyFat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBmiData.put("skeletalFat", new TableInfo.Column("skeletalFat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBmiData.put("visceralFat", new TableInfo.Column("visceralFat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBmiData.put("image1Base64", new TableInfo.Column("image1Base64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBmiData.put("image2Base64", new TableInfo.Column("image2Base64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBmiData.put("image3Base64", new TableInfo.Column("image3Base64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBmiData.put("image4Base64", new TableInfo.Column("image4Base64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBmiData.put("dateMillis", new TableInfo.Column("dateMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBmiData.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets: BmiData is expected to have no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysBmiData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBmiData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBmiData = new TableInfo("BmiData", _columnsBmiData, _foreignKeysBmiData, _indicesBmiData);
        // TableInfo.read reads the table as it is in the file, and equals compares it with the
        // expected shape; both shapes go into the failure message.
        final TableInfo _existingBmiData = TableInfo.read(_db, "BmiData");
        if (! _infoBmiData.equals(_existingBmiData)) {
          return new RoomOpenHelper.ValidationResult(false, "BmiData(com.pelsanex.bmiweighttracker.data.model.BmiData).\n"
                  + " Expected:\n" + _infoBmiData + "\n"
                  + " Found:\n" + _existingBmiData);
        }
        // Reached only when all five tables match, which lets the open go on.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // The four preference tables share one shape and differ only in the value's type.
      private RoomOpenHelper.ValidationResult validatePreference(SupportSQLiteDatabase _db, String _table, String _valueType) {
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(2);
        // name is the key (position 1) and NOT NULL; value may be NULL, which the DAO's getters
        // read back as null.
        _columns.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("value", new TableInfo.Column("value", _valueType, false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indices = new HashSet<TableInfo.Index>(0);
        final TableInfo _info = new TableInfo(_table, _columns, _foreignKeys, _indices);
        final TableInfo _existing = TableInfo.read(_db, _table);
        if (! _info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, _table + "(com.pelsanex.bmiweighttracker.data.model." + _table + ").\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Opening is deferred: the callback runs on the first request for a readable or writable
    // database, not when this helper is built.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no full-text shadow tables and no views, so a write to one of the five listed
    // tables notifies only the observers of that table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "StringPreference","DoublePreference","IntPreference","BooleanPreference","BmiData");
  }

  @Override
  public void clearAllTables() {
    // Room's main-thread check fails here when called on the main thread, unless the builder
    // allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so a failure part way through leaves every table
      // as it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `StringPreference`");
      _db.execSQL("DELETE FROM `DoublePreference`");
      _db.execSQL("DELETE FROM `IntPreference`");
      _db.execSQL("DELETE FROM `BooleanPreference`");
      _db.execSQL("DELETE FROM `BmiData`");
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint and VACUUM come after the transaction ends. VACUUM fails inside a
      // transaction, which is why it is skipped when an outer transaction is still open on this
      // connection.
      super.endTransaction();
      // The cursor is closed at once; only the checkpoint's effect is wanted, which moves the
      // write-ahead log into the main file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Neither DAO needs a type converter; each DAO reports its own list, and the list from
    // PreferencesDao_Impl is empty.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PreferencesDao.class, PreferencesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BmiDataDao.class, BmiDataDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public PreferencesDao preferencesDao() {
    // Fast path without the lock once the DAO exists. Inside the lock the field is checked again,
    // so two threads arriving together still build only one PreferencesDao_Impl.
    if (_preferencesDao != null) {
      return _preferencesDao;
    } else {
      synchronized(this) {
        if(_preferencesDao == null) {
          _preferencesDao = new PreferencesDao_Impl(this);
        }
        return _preferencesDao;
      }
    }
  }

  @Override
  public BmiDataDao bmiDataDao() {
    // Same double-checked creation as preferencesDao, under the same lock on this database.
    if (_bmiDataDao != null) {
      return _bmiDataDao;
    } else {
      synchronized(this) {
        if(_bmiDataDao == null) {
          _bmiDataDao = new BmiDataDao_Impl(this);
        }
        return _bmiDataDao;
      }
    }
  }
}
