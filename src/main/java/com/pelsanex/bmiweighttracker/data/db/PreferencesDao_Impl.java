/*
 * Implements PreferencesDao over four preference tables, one for each value type and each keyed by
 * name. Each getter runs a one-argument SELECT on the value column and turns both a missing row
 * and a NULL value into null, so callers cannot tell the two apart. Each upsert writes through a
 * REPLACE insertion adapter inside its own transaction. The four adapters are built once in the
 * constructor against the one database that every call shares. Booleans are kept as 1 or 0, and
 * any nonzero value reads back as true.
 */
package com.pelsanex.bmiweighttracker.data.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelsanex.bmiweighttracker.data.model.BooleanPreference;
import com.pelsanex.bmiweighttracker.data.model.DoublePreference;
import com.pelsanex.bmiweighttracker.data.model.IntPreference;
import com.pelsanex.bmiweighttracker.data.model.StringPreference;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PreferencesDao_Impl implements PreferencesDao {
  // Every query and transaction below goes through this database.
  private final RoomDatabase __db;

  // One REPLACE adapter per table: a row with the same name is removed and this one written in
  // its place, so one call both adds and updates a value.
  private final EntityInsertionAdapter<StringPreference> __insertionAdapterOfStringPreference;

  private final EntityInsertionAdapter<DoublePreference> __insertionAdapterOfDoublePreference;

  private final EntityInsertionAdapter<IntPreference> __insertionAdapterOfIntPreference;

  private final EntityInsertionAdapter<BooleanPreference> __insertionAdapterOfBooleanPreference;

  public PreferencesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter prepares its statement from createQuery and calls bind for each entity it
    // inserts.
    this.__insertionAdapterOfStringPreference = new EntityInsertionAdapter<StringPreference>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StringPreference` (`name`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StringPreference value) {
        // Parameters are 1-based and follow the column order in createQuery: 1 is name and 2 is
        // value.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        // A null value is stored as SQL NULL and reads back as null (no value held).
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
    this.__insertionAdapterOfDoublePreference = new EntityInsertionAdapter<DoublePreference>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `DoublePreference` (`name`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DoublePreference value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        // A null value is stored as SQL NULL and reads back as null (no value held).
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          // bindDouble takes the unboxed value; the null check above keeps a null Double from
          // reaching it.
          stmt.bindDouble(2, value.getValue());
        }
      }
    };
    this.__insertionAdapterOfIntPreference = new EntityInsertionAdapter<IntPreference>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `IntPreference` (`name`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IntPreference value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        // A null value is stored as SQL NULL and reads back as null (no value held).
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          // The Int is widened to a long; for example, 42 is stored as INTEGER 42.
          stmt.bindLong(2, value.getValue());
        }
      }
    };
    this.__insertionAdapterOfBooleanPreference = new EntityInsertionAdapter<BooleanPreference>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BooleanPreference` (`name`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BooleanPreference value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        // Stored as 1 or 0; null stays NULL so "not set" is kept apart from false.
        final Integer _tmp = value.getValue() == null ? null : (value.getValue() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
      }
    };
  }

  @Override
  public String getStringPreference(final String name) {
    // The lower-case table name still finds StringPreference, because SQLite matches table names
    // regardless of case.
    final String _sql = "SELECT value FROM stringPreference WHERE name = ?";
    // A pooled query with one argument slot. It goes back to the pool in the finally block and
    // must not be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and name = NULL is never true in SQL, so the getter then returns
    // null. A non-null name must match exactly, including case, under SQLite's default comparison.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // Room's check that a blocking query is not run inside a suspending (coroutine) transaction.
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used as it comes, not copied into memory first; no cancellation
    // signal is given.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // No row and a row holding NULL both give null.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, on success and on failure alike.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Double getDoublePreference(final String name) {
    // Same lookup as getStringPreference, reading the REAL value from doublePreference.
    final String _sql = "SELECT value FROM doublePreference WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Double _result;
      // No row and a row holding NULL both give null.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getDouble(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer getIntPreference(final String name) {
    final String _sql = "SELECT value FROM intPreference WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      // No row and a row holding NULL both give null.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Boolean getBooleanPreference(final String name) {
    final String _sql = "SELECT value FROM booleanPreference WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Boolean _result;
      // No row and a row holding NULL both give null.
      if(_cursor.moveToFirst()) {
        // The column is read as an Integer first so that NULL can be told apart from 0.
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        // Any nonzero value reads as true: 1 gives true, 0 gives false and NULL stays null.
        _result = _tmp == null ? null : _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void upsert(final StringPreference stringPreference) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfStringPreference.insert(stringPreference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final DoublePreference doublePreference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDoublePreference.insert(doublePreference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final IntPreference intPreference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfIntPreference.insert(intPreference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final BooleanPreference booleanPreference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBooleanPreference.insert(booleanPreference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empty, because every column maps to String, Double, Integer or Boolean without a converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
