/*
 * Stores BmiData entries in a SQLite table through Room and turns query rows back into BmiData
 * objects. All writes go through three statement adapters built once in the constructor: a single
 * insert that ignores conflicts and returns the new row id, a bulk insert that replaces
 * conflicting rows, and an update keyed on id. Each write method wraps its adapter call in its own
 * transaction. Every read except allBmiDataWithDeleted filters out rows whose deleted column is 1,
 * so the deleted flag hides rows rather than removing them. One DataConverter is shared by all
 * writes and reads to move lastEdited between a Date and the millisecond Long kept in the column,
 * and one read returns LiveData that re-runs its query whenever the bmidata table is written.
 */
package com.pelsanex.bmiweighttracker.data.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelsanex.bmiweighttracker.data.model.BmiData;
import com.pelsanex.bmiweighttracker.utils.DataConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Warnings about raw casts and deprecated Room calls are silenced for the whole class rather than
 * at each call site.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BmiDataDao_Impl implements BmiDataDao {
  // Database every method works through: writes open transactions on it, blocking reads query it
  // directly, and the LiveData read registers with its invalidation tracker.
  private final RoomDatabase __db;

  // Used only by insert. Its SQL is INSERT OR IGNORE, so when the new row collides with an
  // existing key the stored row stays as it is and the incoming values are dropped.
  private final EntityInsertionAdapter<BmiData> __insertionAdapterOfBmiData;

  // Single converter instance shared by the three bind methods and all readers; whatever mapping
  // it applies to lastEdited is used in both directions, so written and read values stay
  // consistent.
  private final DataConverter __dataConverter = new DataConverter();

  // Used only by insertAll. Its SQL is INSERT OR REPLACE, so an incoming row that collides with a
  // stored one replaces it instead of being skipped.
  private final EntityInsertionAdapter<BmiData> __insertionAdapterOfBmiData_1;

  // Used only by update. It binds 15 parameters: 14 new column values and, last, the id that
  // selects the row.
  private final EntityDeletionOrUpdateAdapter<BmiData> __updateAdapterOfBmiData;

  // Builds the three adapters against the given database. Room's adapters compile the SQL returned
  // by createQuery and call bind once per entity, so these methods fix both the SQL text and the
  // parameter layout for every write.
  public BmiDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Conflict-ignoring insert adapter. Its column list and parameter indexes must stay in step
    // with the bind method below and with the other two adapters.
    this.__insertionAdapterOfBmiData = new EntityInsertionAdapter<BmiData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an entity that has no id yet is written
        // without one. If id is the table's integer primary key, SQLite then picks the value.
        // Example: id 0 is stored as NULL and gets a new key, while id 7 is written as 7. The
        // column order fixes parameter indexes 1 to 14 used in bind.
        return "INSERT OR IGNORE INTO `BmiData` (`id`,`firebaseId`,`lastEdited`,`deleted`,`weight`,`bodyFat`,`skeletalFat`,`visceralFat`,`image1Base64`,`image2Base64`,`image3Base64`,`image4Base64`,`dateMillis`,`note`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 14 placeholders in column order. Nullable fields take an explicit SQL NULL, and
      // primitive fields are always bound.
      @Override
      public void bind(SupportSQLiteStatement stmt, BmiData value) {
        // Index 1 feeds the nullif above, so a value of 0 here means the entity has no id yet.
        stmt.bindLong(1, value.getId());
        // A null firebaseId is stored as SQL NULL, not as an empty string, and reads turn it back
        // into null.
        if (value.getFirebaseId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFirebaseId());
        }

        // lastEdited goes through the converter to a Long. A null result is stored as NULL;
        // otherwise the Long value is stored.
        final Long _tmp = __dataConverter.dateToTimestamp(value.getLastEdited());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        // The boolean is stored as 1 or 0. The reads' filter deleted != 1 relies on flagged rows
        // holding exactly 1.
        stmt.bindLong(4, value.getDeleted() ? 1L : 0L);
        // weight is a primitive and is always bound. The three fat values that follow are nullable
        // and may be stored as NULL.
        stmt.bindDouble(5, value.getWeight());
        if (value.getBodyFat() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getBodyFat());
        }
        if (value.getSkeletalFat() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getSkeletalFat());
        }
        if (value.getVisceralFat() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getVisceralFat());
        }
        // The four image strings are stored as text unchanged. Each one is independently nullable.
        if (value.getImage1Base64() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImage1Base64());
        }
        if (value.getImage2Base64() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImage2Base64());
        }
        if (value.getImage3Base64() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImage3Base64());
        }
        if (value.getImage4Base64() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImage4Base64());
        }
        // dateMillis is always bound. dayLogged matches this exact value, and lastBmiData and
        // startBmiData sort on it.
        stmt.bindLong(13, value.getDateMillis());
        if (value.getNote() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getNote());
        }
      }
    };
    // Same column list and binding as the conflict-ignoring adapter; only the conflict clause
    // differs. A change to one of the three bind methods has to be repeated in the other two.
    this.__insertionAdapterOfBmiData_1 = new EntityInsertionAdapter<BmiData>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, the conflicting stored row is deleted and this one is inserted in its
        // place. Every column, images included, then comes from the incoming entity, and stored
        // values are not merged in.
        return "INSERT OR REPLACE INTO `BmiData` (`id`,`firebaseId`,`lastEdited`,`deleted`,`weight`,`bodyFat`,`skeletalFat`,`visceralFat`,`image1Base64`,`image2Base64`,`image3Base64`,`image4Base64`,`dateMillis`,`note`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the same 14 parameters in the same order as the first adapter.
      @Override
      public void bind(SupportSQLiteStatement stmt, BmiData value) {
        // 0 again becomes NULL through nullif, so an entity with id 0 is added as a new row and
        // never replaces an existing row by id.
        stmt.bindLong(1, value.getId());
        if (value.getFirebaseId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFirebaseId());
        }

        final Long _tmp = __dataConverter.dateToTimestamp(value.getLastEdited());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        stmt.bindLong(4, value.getDeleted() ? 1L : 0L);
        stmt.bindDouble(5, value.getWeight());
        if (value.getBodyFat() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getBodyFat());
        }
        if (value.getSkeletalFat() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getSkeletalFat());
        }
        if (value.getVisceralFat() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getVisceralFat());
        }
        if (value.getImage1Base64() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImage1Base64());
        }
        if (value.getImage2Base64() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImage2Base64());
        }
        if (value.getImage3Base64() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImage3Base64());
        }
        if (value.getImage4Base64() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImage4Base64());
        }
        stmt.bindLong(13, value.getDateMillis());
        if (value.getNote() == null) {
          stmt.bindNull(14);
        } else {
          // A null note is stored as NULL here as in the other two adapters, so replacing a row
          // can clear a note that was stored before.
          stmt.bindString(14, value.getNote());
        }
      }
    };
    // Update adapter. It sets every column, so afterwards the stored row matches the entity passed
    // in, including any null fields.
    this.__updateAdapterOfBmiData = new EntityDeletionOrUpdateAdapter<BmiData>(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 to 14 carry the new values and 15 is the key in WHERE id = ?. OR IGNORE
        // makes a constraint conflict skip the row instead of aborting. When no row has that id,
        // nothing changes and no error is raised.
        return "UPDATE OR IGNORE `BmiData` SET `id` = ?,`firebaseId` = ?,`lastEdited` = ?,`deleted` = ?,`weight` = ?,`bodyFat` = ?,`skeletalFat` = ?,`visceralFat` = ?,`image1Base64` = ?,`image2Base64` = ?,`image3Base64` = ?,`image4Base64` = ?,`dateMillis` = ?,`note` = ? WHERE `id` = ?";
      }

      // Binds 15 parameters: the same 14 as the inserts, then the id once more for the WHERE
      // clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, BmiData value) {
        // The id written into the id column equals the key bound at index 15, so the row keeps its
        // key.
        stmt.bindLong(1, value.getId());
        if (value.getFirebaseId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFirebaseId());
        }

        // lastEdited is overwritten as well, so a null Date on the entity clears the stored
        // timestamp.
        final Long _tmp = __dataConverter.dateToTimestamp(value.getLastEdited());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        stmt.bindLong(4, value.getDeleted() ? 1L : 0L);
        stmt.bindDouble(5, value.getWeight());
        if (value.getBodyFat() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getBodyFat());
        }
        if (value.getSkeletalFat() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getSkeletalFat());
        }
        if (value.getVisceralFat() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getVisceralFat());
        }
        if (value.getImage1Base64() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImage1Base64());
        }
        if (value.getImage2Base64() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImage2Base64());
        }
        if (value.getImage3Base64() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImage3Base64());
        }
        if (value.getImage4Base64() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImage4Base64());
        }
        // dateMillis is replaced too. Changing it moves the entry in the ordering that lastBmiData
        // and startBmiData use, and changes which day dayLogged finds it under.
        stmt.bindLong(13, value.getDateMillis());
        if (value.getNote() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getNote());
        }
        // Parameter 15 is the WHERE key. If it were left unbound it would be NULL, and id = NULL
        // matches no row.
        stmt.bindLong(15, value.getId());
      }
    };
  }

  // Inserts one entity in its own transaction and returns the row id from the insert. When OR
  // IGNORE drops the row because of a conflict, nothing is written and the framework's insert
  // reports -1.
  @Override
  public long insert(final BmiData bmiData) {
    // Room rejects this blocking call when the thread is inside a suspending, coroutine-based
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfBmiData.insertAndReturnId(bmiData);
      // Success is marked only after the insert returns. If insertAndReturnId throws, this line is
      // skipped and endTransaction in finally rolls the write back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Writes the whole list in one transaction, so either every row is committed or, if any insert
  // throws, none is. Rows are inserted in list order, so when two entries share id 5 the later one
  // replaces the earlier. An empty list commits an empty transaction.
  @Override
  public void insertAll(final List<BmiData> bmiDataList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is bound and executed with the same compiled REPLACE statement.
      __insertionAdapterOfBmiData_1.insert(bmiDataList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites the row whose id equals bmiData's id, inside a transaction. The count of changed rows
  // from handle is discarded, so a caller cannot tell whether any row matched.
  @Override
  public void update(final BmiData bmiData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity into the 15-parameter UPDATE and runs it once.
      __updateAdapterOfBmiData.handle(bmiData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every row whose deleted flag is not 1, in whatever order SQLite yields, since the
  // query has no ORDER BY. An empty table gives an empty list, not null.
  @Override
  public List<BmiData> allBmiData() {
    final String _sql = "SELECT * FROM bmidata WHERE deleted != 1";
    // The query takes no bind arguments. The statement comes from Room's pool and is returned to
    // it in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs synchronously on the calling thread. false asks Room not to copy the cursor, and null
    // passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if a column is missing from the result, for example after a schema change that these reads
      // do not follow.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFirebaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "firebaseId");
      final int _cursorIndexOfLastEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEdited");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfBodyFat = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyFat");
      final int _cursorIndexOfSkeletalFat = CursorUtil.getColumnIndexOrThrow(_cursor, "skeletalFat");
      final int _cursorIndexOfVisceralFat = CursorUtil.getColumnIndexOrThrow(_cursor, "visceralFat");
      final int _cursorIndexOfImage1Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image1Base64");
      final int _cursorIndexOfImage2Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image2Base64");
      final int _cursorIndexOfImage3Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image3Base64");
      final int _cursorIndexOfImage4Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image4Base64");
      final int _cursorIndexOfDateMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "dateMillis");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      // Sized to the row count so the list does not need to grow during the loop.
      final List<BmiData> _result = new ArrayList<BmiData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BmiData _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpFirebaseId;
        // Each nullable column is checked with isNull first, because a typed getter reads NULL as
        // a plain value; getDouble would give 0.0 and hide the difference between no reading and
        // zero.
        if (_cursor.isNull(_cursorIndexOfFirebaseId)) {
          _tmpFirebaseId = null;
        } else {
          _tmpFirebaseId = _cursor.getString(_cursorIndexOfFirebaseId);
        }
        final Date _tmpLastEdited;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastEdited)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastEdited);
        }
        // The stored Long, or null, goes back through the same converter to rebuild the Date.
        _tmpLastEdited = __dataConverter.fromTimestamp(_tmp);
        final boolean _tmpDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
        // Any nonzero integer reads as true. With the 0 and 1 that bind writes, rows that pass the
        // deleted != 1 filter read as false.
        _tmpDeleted = _tmp_1 != 0;
        final double _tmpWeight;
        // weight and, below, dateMillis are read without a NULL check, matching their primitive
        // types in BmiData.
        _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
        final Double _tmpBodyFat;
        if (_cursor.isNull(_cursorIndexOfBodyFat)) {
          _tmpBodyFat = null;
        } else {
          _tmpBodyFat = _cursor.getDouble(_cursorIndexOfBodyFat);
        }
        final Double _tmpSkeletalFat;
        if (_cursor.isNull(_cursorIndexOfSkeletalFat)) {
          _tmpSkeletalFat = null;
        } else {
          _tmpSkeletalFat = _cursor.getDouble(_cursorIndexOfSkeletalFat);
        }
        final Double _tmpVisceralFat;
        if (_cursor.isNull(_cursorIndexOfVisceralFat)) {
          _tmpVisceralFat = null;
        } else {
          _tmpVisceralFat = _cursor.getDouble(_cursorIndexOfVisceralFat);
        }
        final String _tmpImage1Base64;
        if (_cursor.isNull(_cursorIndexOfImage1Base64)) {
          _tmpImage1Base64 = null;
        } else {
          _tmpImage1Base64 = _cursor.getString(_cursorIndexOfImage1Base64);
        }
        final String _tmpImage2Base64;
        if (_cursor.isNull(_cursorIndexOfImage2Base64)) {
          _tmpImage2Base64 = null;
        } else {
          _tmpImage2Base64 = _cursor.getString(_cursorIndexOfImage2Base64);
        }
        final String _tmpImage3Base64;
        if (_cursor.isNull(_cursorIndexOfImage3Base64)) {
          _tmpImage3Base64 = null;
        } else {
          _tmpImage3Base64 = _cursor.getString(_cursorIndexOfImage3Base64);
        }
        final String _tmpImage4Base64;
        if (_cursor.isNull(_cursorIndexOfImage4Base64)) {
          _tmpImage4Base64 = null;
        } else {
          _tmpImage4Base64 = _cursor.getString(_cursorIndexOfImage4Base64);
        }
        final long _tmpDateMillis;
        _tmpDateMillis = _cursor.getLong(_cursorIndexOfDateMillis);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        // Arguments follow BmiData's constructor order, which must match the order the columns are
        // read above.
        _item = new BmiData(_tmpId,_tmpFirebaseId,_tmpLastEdited,_tmpDeleted,_tmpWeight,_tmpBodyFat,_tmpSkeletalFat,_tmpVisceralFat,_tmpImage1Base64,_tmpImage2Base64,_tmpImage3Base64,_tmpImage4Base64,_tmpDateMillis,_tmpNote);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are freed even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Same mapping as allBmiData but without the deleted filter, so flagged rows come back with
  // deleted set to true. This is the only read that returns them.
  @Override
  public List<BmiData> allBmiDataWithDeleted() {
    final String _sql = "SELECT * FROM bmidata";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Blocking query on the caller's thread, like the filtered variant.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFirebaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "firebaseId");
      final int _cursorIndexOfLastEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEdited");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfBodyFat = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyFat");
      final int _cursorIndexOfSkeletalFat = CursorUtil.getColumnIndexOrThrow(_cursor, "skeletalFat");
      final int _cursorIndexOfVisceralFat = CursorUtil.getColumnIndexOrThrow(_cursor, "visceralFat");
      final int _cursorIndexOfImage1Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image1Base64");
      final int _cursorIndexOfImage2Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image2Base64");
      final int _cursorIndexOfImage3Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image3Base64");
      final int _cursorIndexOfImage4Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image4Base64");
      final int _cursorIndexOfDateMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "dateMillis");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      // Sized to the full row count, flagged rows included.
      final List<BmiData> _result = new ArrayList<BmiData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BmiData _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpFirebaseId;
        if (_cursor.isNull(_cursorIndexOfFirebaseId)) {
          _tmpFirebaseId = null;
        } else {
          _tmpFirebaseId = _cursor.getString(_cursorIndexOfFirebaseId);
        }
        final Date _tmpLastEdited;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastEdited)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastEdited);
        }
        _tmpLastEdited = __dataConverter.fromTimestamp(_tmp);
        final boolean _tmpDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
        // deleted can be true here, because flagged rows are not filtered out.
        _tmpDeleted = _tmp_1 != 0;
        final double _tmpWeight;
        _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
        final Double _tmpBodyFat;
        if (_cursor.isNull(_cursorIndexOfBodyFat)) {
          _tmpBodyFat = null;
        } else {
          _tmpBodyFat = _cursor.getDouble(_cursorIndexOfBodyFat);
        }
        final Double _tmpSkeletalFat;
        if (_cursor.isNull(_cursorIndexOfSkeletalFat)) {
          _tmpSkeletalFat = null;
        } else {
          _tmpSkeletalFat = _cursor.getDouble(_cursorIndexOfSkeletalFat);
        }
        final Double _tmpVisceralFat;
        if (_cursor.isNull(_cursorIndexOfVisceralFat)) {
          _tmpVisceralFat = null;
        } else {
          _tmpVisceralFat = _cursor.getDouble(_cursorIndexOfVisceralFat);
        }
        final String _tmpImage1Base64;
        if (_cursor.isNull(_cursorIndexOfImage1Base64)) {
          _tmpImage1Base64 = null;
        } else {
          _tmpImage1Base64 = _cursor.getString(_cursorIndexOfImage1Base64);
        }
        final String _tmpImage2Base64;
        if (_cursor.isNull(_cursorIndexOfImage2Base64)) {
          _tmpImage2Base64 = null;
        } else {
          _tmpImage2Base64 = _cursor.getString(_cursorIndexOfImage2Base64);
        }
        final String _tmpImage3Base64;
        if (_cursor.isNull(_cursorIndexOfImage3Base64)) {
          _tmpImage3Base64 = null;
        } else {
          _tmpImage3Base64 = _cursor.getString(_cursorIndexOfImage3Base64);
        }
        final String _tmpImage4Base64;
        if (_cursor.isNull(_cursorIndexOfImage4Base64)) {
          _tmpImage4Base64 = null;
        } else {
          _tmpImage4Base64 = _cursor.getString(_cursorIndexOfImage4Base64);
        }
        final long _tmpDateMillis;
        _tmpDateMillis = _cursor.getLong(_cursorIndexOfDateMillis);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item = new BmiData(_tmpId,_tmpFirebaseId,_tmpLastEdited,_tmpDeleted,_tmpWeight,_tmpBodyFat,_tmpSkeletalFat,_tmpVisceralFat,_tmpImage1Base64,_tmpImage2Base64,_tmpImage3Base64,_tmpImage4Base64,_tmpDateMillis,_tmpNote);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns LiveData over the same filtered query as allBmiData. Room runs the Callable on its
  // query executor when the LiveData becomes active, and again each time the invalidation tracker
  // reports a write to the table, including those made by the three write methods.
  @Override
  public LiveData<List<BmiData>> allBmiDataLive() {
    final String _sql = "SELECT * FROM bmidata WHERE deleted != 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes table bmidata; false means each re-run is not wrapped in a transaction. SQLite
    // identifiers are case-insensitive, so bmidata here and BmiData in the write SQL name the same
    // table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"bmidata"}, false, new Callable<List<BmiData>>() {
      @Override
      public List<BmiData> call() throws Exception {
        // Runs once per refresh on the executor thread. Only the cursor is closed afterwards,
        // because the statement is reused by later refreshes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved again on every refresh, since each run opens a new
          // cursor.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFirebaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "firebaseId");
          final int _cursorIndexOfLastEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEdited");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfBodyFat = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyFat");
          final int _cursorIndexOfSkeletalFat = CursorUtil.getColumnIndexOrThrow(_cursor, "skeletalFat");
          final int _cursorIndexOfVisceralFat = CursorUtil.getColumnIndexOrThrow(_cursor, "visceralFat");
          final int _cursorIndexOfImage1Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image1Base64");
          final int _cursorIndexOfImage2Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image2Base64");
          final int _cursorIndexOfImage3Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image3Base64");
          final int _cursorIndexOfImage4Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image4Base64");
          final int _cursorIndexOfDateMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "dateMillis");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          // A new list is built on every refresh, so observers receive a fresh list each time the
          // table changes.
          final List<BmiData> _result = new ArrayList<BmiData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BmiData _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpFirebaseId;
            if (_cursor.isNull(_cursorIndexOfFirebaseId)) {
              _tmpFirebaseId = null;
            } else {
              _tmpFirebaseId = _cursor.getString(_cursorIndexOfFirebaseId);
            }
            final Date _tmpLastEdited;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLastEdited)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLastEdited);
            }
            _tmpLastEdited = __dataConverter.fromTimestamp(_tmp);
            final boolean _tmpDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_1 != 0;
            final double _tmpWeight;
            _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
            final Double _tmpBodyFat;
            if (_cursor.isNull(_cursorIndexOfBodyFat)) {
              _tmpBodyFat = null;
            } else {
              _tmpBodyFat = _cursor.getDouble(_cursorIndexOfBodyFat);
            }
            final Double _tmpSkeletalFat;
            if (_cursor.isNull(_cursorIndexOfSkeletalFat)) {
              _tmpSkeletalFat = null;
            } else {
              _tmpSkeletalFat = _cursor.getDouble(_cursorIndexOfSkeletalFat);
            }
            final Double _tmpVisceralFat;
            if (_cursor.isNull(_cursorIndexOfVisceralFat)) {
              _tmpVisceralFat = null;
            } else {
              _tmpVisceralFat = _cursor.getDouble(_cursorIndexOfVisceralFat);
            }
            final String _tmpImage1Base64;
            if (_cursor.isNull(_cursorIndexOfImage1Base64)) {
              _tmpImage1Base64 = null;
            } else {
              _tmpImage1Base64 = _cursor.getString(_cursorIndexOfImage1Base64);
            }
            final String _tmpImage2Base64;
            if (_cursor.isNull(_cursorIndexOfImage2Base64)) {
              _tmpImage2Base64 = null;
            } else {
              _tmpImage2Base64 = _cursor.getString(_cursorIndexOfImage2Base64);
            }
            final String _tmpImage3Base64;
            if (_cursor.isNull(_cursorIndexOfImage3Base64)) {
              _tmpImage3Base64 = null;
            } else {
              _tmpImage3Base64 = _cursor.getString(_cursorIndexOfImage3Base64);
            }
            final String _tmpImage4Base64;
            if (_cursor.isNull(_cursorIndexOfImage4Base64)) {
              _tmpImage4Base64 = null;
            } else {
              _tmpImage4Base64 = _cursor.getString(_cursorIndexOfImage4Base64);
            }
            final long _tmpDateMillis;
            _tmpDateMillis = _cursor.getLong(_cursorIndexOfDateMillis);
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfNote)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            _item = new BmiData(_tmpId,_tmpFirebaseId,_tmpLastEdited,_tmpDeleted,_tmpWeight,_tmpBodyFat,_tmpSkeletalFat,_tmpVisceralFat,_tmpImage1Base64,_tmpImage2Base64,_tmpImage3Base64,_tmpImage4Base64,_tmpDateMillis,_tmpNote);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement is not released here, because the same statement serves every later
          // refresh.
          _cursor.close();
        }
      }

      // The pooled statement goes back to the pool only when this Callable is garbage-collected,
      // which happens once nothing references the LiveData and its Callable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the non-deleted entry with the largest dateMillis, or null when there is none. With
  // entries at 100 and 300 it returns the one at 300. If two entries share the top dateMillis,
  // SQLite decides which one comes back.
  @Override
  public BmiData lastBmiData() {
    // DESC with LIMIT 1 means at most one row reaches the cursor.
    final String _sql = "SELECT * FROM bmidata WHERE deleted != 1 ORDER BY dateMillis DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFirebaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "firebaseId");
      final int _cursorIndexOfLastEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEdited");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfBodyFat = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyFat");
      final int _cursorIndexOfSkeletalFat = CursorUtil.getColumnIndexOrThrow(_cursor, "skeletalFat");
      final int _cursorIndexOfVisceralFat = CursorUtil.getColumnIndexOrThrow(_cursor, "visceralFat");
      final int _cursorIndexOfImage1Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image1Base64");
      final int _cursorIndexOfImage2Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image2Base64");
      final int _cursorIndexOfImage3Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image3Base64");
      final int _cursorIndexOfImage4Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image4Base64");
      final int _cursorIndexOfDateMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "dateMillis");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final BmiData _result;
      // If moveToFirst fails, no non-deleted row exists, and the result is null below.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpFirebaseId;
        if (_cursor.isNull(_cursorIndexOfFirebaseId)) {
          _tmpFirebaseId = null;
        } else {
          _tmpFirebaseId = _cursor.getString(_cursorIndexOfFirebaseId);
        }
        final Date _tmpLastEdited;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastEdited)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastEdited);
        }
        _tmpLastEdited = __dataConverter.fromTimestamp(_tmp);
        final boolean _tmpDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_1 != 0;
        final double _tmpWeight;
        _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
        final Double _tmpBodyFat;
        if (_cursor.isNull(_cursorIndexOfBodyFat)) {
          _tmpBodyFat = null;
        } else {
          _tmpBodyFat = _cursor.getDouble(_cursorIndexOfBodyFat);
        }
        final Double _tmpSkeletalFat;
        if (_cursor.isNull(_cursorIndexOfSkeletalFat)) {
          _tmpSkeletalFat = null;
        } else {
          _tmpSkeletalFat = _cursor.getDouble(_cursorIndexOfSkeletalFat);
        }
        final Double _tmpVisceralFat;
        if (_cursor.isNull(_cursorIndexOfVisceralFat)) {
          _tmpVisceralFat = null;
        } else {
          _tmpVisceralFat = _cursor.getDouble(_cursorIndexOfVisceralFat);
        }
        final String _tmpImage1Base64;
        if (_cursor.isNull(_cursorIndexOfImage1Base64)) {
          _tmpImage1Base64 = null;
        } else {
          _tmpImage1Base64 = _cursor.getString(_cursorIndexOfImage1Base64);
        }
        final String _tmpImage2Base64;
        if (_cursor.isNull(_cursorIndexOfImage2Base64)) {
          _tmpImage2Base64 = null;
        } else {
          _tmpImage2Base64 = _cursor.getString(_cursorIndexOfImage2Base64);
        }
        final String _tmpImage3Base64;
        if (_cursor.isNull(_cursorIndexOfImage3Base64)) {
          _tmpImage3Base64 = null;
        } else {
          _tmpImage3Base64 = _cursor.getString(_cursorIndexOfImage3Base64);
        }
        final String _tmpImage4Base64;
        if (_cursor.isNull(_cursorIndexOfImage4Base64)) {
          _tmpImage4Base64 = null;
        } else {
          _tmpImage4Base64 = _cursor.getString(_cursorIndexOfImage4Base64);
        }
        final long _tmpDateMillis;
        _tmpDateMillis = _cursor.getLong(_cursorIndexOfDateMillis);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        // Only this single row is mapped; no list is built for the LIMIT 1 query.
        _result = new BmiData(_tmpId,_tmpFirebaseId,_tmpLastEdited,_tmpDeleted,_tmpWeight,_tmpBodyFat,_tmpSkeletalFat,_tmpVisceralFat,_tmpImage1Base64,_tmpImage2Base64,_tmpImage3Base64,_tmpImage4Base64,_tmpDateMillis,_tmpNote);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counterpart of lastBmiData with ascending order: the non-deleted entry with the smallest
  // dateMillis, or null. With entries at 100 and 300 it returns the one at 100. When only one
  // entry exists, this and lastBmiData return the same row.
  @Override
  public BmiData startBmiData() {
    final String _sql = "SELECT * FROM bmidata WHERE deleted != 1 ORDER BY dateMillis ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFirebaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "firebaseId");
      final int _cursorIndexOfLastEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEdited");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfBodyFat = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyFat");
      final int _cursorIndexOfSkeletalFat = CursorUtil.getColumnIndexOrThrow(_cursor, "skeletalFat");
      final int _cursorIndexOfVisceralFat = CursorUtil.getColumnIndexOrThrow(_cursor, "visceralFat");
      final int _cursorIndexOfImage1Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image1Base64");
      final int _cursorIndexOfImage2Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image2Base64");
      final int _cursorIndexOfImage3Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image3Base64");
      final int _cursorIndexOfImage4Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image4Base64");
      final int _cursorIndexOfDateMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "dateMillis");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final BmiData _result;
      // An empty filtered table leaves the cursor with no first row, and the null branch below is
      // taken.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpFirebaseId;
        if (_cursor.isNull(_cursorIndexOfFirebaseId)) {
          _tmpFirebaseId = null;
        } else {
          _tmpFirebaseId = _cursor.getString(_cursorIndexOfFirebaseId);
        }
        final Date _tmpLastEdited;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastEdited)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastEdited);
        }
        _tmpLastEdited = __dataConverter.fromTimestamp(_tmp);
        final boolean _tmpDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_1 != 0;
        final double _tmpWeight;
        _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
        final Double _tmpBodyFat;
        if (_cursor.isNull(_cursorIndexOfBodyFat)) {
          _tmpBodyFat = null;
        } else {
          _tmpBodyFat = _cursor.getDouble(_cursorIndexOfBodyFat);
        }
        final Double _tmpSkeletalFat;
        if (_cursor.isNull(_cursorIndexOfSkeletalFat)) {
          _tmpSkeletalFat = null;
        } else {
          _tmpSkeletalFat = _cursor.getDouble(_cursorIndexOfSkeletalFat);
        }
        final Double _tmpVisceralFat;
        if (_cursor.isNull(_cursorIndexOfVisceralFat)) {
          _tmpVisceralFat = null;
        } else {
          _tmpVisceralFat = _cursor.getDouble(_cursorIndexOfVisceralFat);
        }
        final String _tmpImage1Base64;
        if (_cursor.isNull(_cursorIndexOfImage1Base64)) {
          _tmpImage1Base64 = null;
        } else {
          _tmpImage1Base64 = _cursor.getString(_cursorIndexOfImage1Base64);
        }
        final String _tmpImage2Base64;
        if (_cursor.isNull(_cursorIndexOfImage2Base64)) {
          _tmpImage2Base64 = null;
        } else {
          _tmpImage2Base64 = _cursor.getString(_cursorIndexOfImage2Base64);
        }
        final String _tmpImage3Base64;
        if (_cursor.isNull(_cursorIndexOfImage3Base64)) {
          _tmpImage3Base64 = null;
        } else {
          _tmpImage3Base64 = _cursor.getString(_cursorIndexOfImage3Base64);
        }
        final String _tmpImage4Base64;
        if (_cursor.isNull(_cursorIndexOfImage4Base64)) {
          _tmpImage4Base64 = null;
        } else {
          _tmpImage4Base64 = _cursor.getString(_cursorIndexOfImage4Base64);
        }
        final long _tmpDateMillis;
        _tmpDateMillis = _cursor.getLong(_cursorIndexOfDateMillis);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _result = new BmiData(_tmpId,_tmpFirebaseId,_tmpLastEdited,_tmpDeleted,_tmpWeight,_tmpBodyFat,_tmpSkeletalFat,_tmpVisceralFat,_tmpImage1Base64,_tmpImage2Base64,_tmpImage3Base64,_tmpImage4Base64,_tmpDateMillis,_tmpNote);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one entry by id. It returns null both when no row has that id and when the row exists
  // but is flagged deleted; only allBmiDataWithDeleted shows the flagged case.
  @Override
  public BmiData getBmiData(final int id) {
    final String _sql = "SELECT * FROM bmidata WHERE id = ? AND deleted != 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is bound as a long into the single placeholder at index 1.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFirebaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "firebaseId");
      final int _cursorIndexOfLastEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEdited");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfBodyFat = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyFat");
      final int _cursorIndexOfSkeletalFat = CursorUtil.getColumnIndexOrThrow(_cursor, "skeletalFat");
      final int _cursorIndexOfVisceralFat = CursorUtil.getColumnIndexOrThrow(_cursor, "visceralFat");
      final int _cursorIndexOfImage1Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image1Base64");
      final int _cursorIndexOfImage2Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image2Base64");
      final int _cursorIndexOfImage3Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image3Base64");
      final int _cursorIndexOfImage4Base64 = CursorUtil.getColumnIndexOrThrow(_cursor, "image4Base64");
      final int _cursorIndexOfDateMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "dateMillis");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final BmiData _result;
      // Only the first matching row, if any, is mapped; any further rows in the cursor are
      // ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpFirebaseId;
        if (_cursor.isNull(_cursorIndexOfFirebaseId)) {
          _tmpFirebaseId = null;
        } else {
          _tmpFirebaseId = _cursor.getString(_cursorIndexOfFirebaseId);
        }
        final Date _tmpLastEdited;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastEdited)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastEdited);
        }
        _tmpLastEdited = __dataConverter.fromTimestamp(_tmp);
        final boolean _tmpDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_1 != 0;
        final double _tmpWeight;
        _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
        final Double _tmpBodyFat;
        if (_cursor.isNull(_cursorIndexOfBodyFat)) {
          _tmpBodyFat = null;
        } else {
          _tmpBodyFat = _cursor.getDouble(_cursorIndexOfBodyFat);
        }
        final Double _tmpSkeletalFat;
        if (_cursor.isNull(_cursorIndexOfSkeletalFat)) {
          _tmpSkeletalFat = null;
        } else {
          _tmpSkeletalFat = _cursor.getDouble(_cursorIndexOfSkeletalFat);
        }
        final Double _tmpVisceralFat;
        if (_cursor.isNull(_cursorIndexOfVisceralFat)) {
          _tmpVisceralFat = null;
        } else {
          _tmpVisceralFat = _cursor.getDouble(_cursorIndexOfVisceralFat);
        }
        final String _tmpImage1Base64;
        if (_cursor.isNull(_cursorIndexOfImage1Base64)) {
          _tmpImage1Base64 = null;
        } else {
          _tmpImage1Base64 = _cursor.getString(_cursorIndexOfImage1Base64);
        }
        final String _tmpImage2Base64;
        if (_cursor.isNull(_cursorIndexOfImage2Base64)) {
          _tmpImage2Base64 = null;
        } else {
          _tmpImage2Base64 = _cursor.getString(_cursorIndexOfImage2Base64);
        }
        final String _tmpImage3Base64;
        if (_cursor.isNull(_cursorIndexOfImage3Base64)) {
          _tmpImage3Base64 = null;
        } else {
          _tmpImage3Base64 = _cursor.getString(_cursorIndexOfImage3Base64);
        }
        final String _tmpImage4Base64;
        if (_cursor.isNull(_cursorIndexOfImage4Base64)) {
          _tmpImage4Base64 = null;
        } else {
          _tmpImage4Base64 = _cursor.getString(_cursorIndexOfImage4Base64);
        }
        final long _tmpDateMillis;
        _tmpDateMillis = _cursor.getLong(_cursorIndexOfDateMillis);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _result = new BmiData(_tmpId,_tmpFirebaseId,_tmpLastEdited,_tmpDeleted,_tmpWeight,_tmpBodyFat,_tmpSkeletalFat,_tmpVisceralFat,_tmpImage1Base64,_tmpImage2Base64,_tmpImage3Base64,_tmpImage4Base64,_tmpDateMillis,_tmpNote);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports whether any non-deleted entry has exactly this dateMillis. The match is strict
  // equality, so the caller must pass the same value that was stored: with 1000 stored, a query
  // for 1001 gives false. Several entries with that value still give true.
  @Override
  public boolean dayLogged(final long dateMillis) {
    // COUNT(*) > 0 yields a single row holding 1 or 0.
    final String _sql = "SELECT COUNT(*) > 0 FROM bmidata WHERE dateMillis = ? AND deleted != 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, dateMillis);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        // Column 0 holds the comparison result, and nonzero is read as true.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        // An aggregate without GROUP BY always returns one row, so this branch only covers a
        // cursor that unexpectedly has no row.
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the number of non-deleted rows. COUNT(id) skips rows whose id is NULL. With three
  // rows, one of them flagged deleted, it returns 2.
  @Override
  public long getCount() {
    final String _sql = "SELECT COUNT(id) FROM bmidata WHERE deleted != 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the single COUNT value.
        _result = _cursor.getLong(0);
      } else {
        // An aggregate always yields a row, so 0 here covers only a cursor with no row.
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list: this DAO needs no converter instances from the database builder,
  // because it creates its own DataConverter in the field above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
