package com.pelsanex.bmiweighttracker.stepcounter

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The steps table: one row a day (date = local midnight in millis) and one row with date -1 that
 * holds the sensor's last count since boot. A day's row starts as the negative count at the day's
 * first reading (its offset), and gets the count at the next day's first reading added, so a past
 * day holds the steps taken that day.
 *
 * One shared instance: every getInstance must be matched by a close; the connection closes with
 * the last one.
 */
class Database private constructor(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    companion object {
        private const val DB_NAME = "steps"
        private const val DB_VERSION = 1
        private const val CURRENT_STEPS_DATE = -1L

        private var instance: Database? = null
        private var openCount = 0

        @Synchronized
        fun getInstance(context: Context?): Database {
            val db = instance ?: Database(requireNotNull(context).applicationContext).also { instance = it }
            openCount++
            return db
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $DB_NAME (date INTEGER PRIMARY KEY, steps INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    override fun close() {
        synchronized(Database::class.java) {
            openCount--
            if (openCount <= 0) {
                openCount = 0
                instance = null
                super.close()
            }
        }
    }

    /**
     * The value stored for the date, or Int.MIN_VALUE when the date has no row.
     */
    fun getSteps(date: Long): Int =
        readableDatabase.rawQuery("SELECT steps FROM $DB_NAME WHERE date = ?", arrayOf(date.toString()))
            .use { if (it.moveToFirst()) it.getInt(0) else Int.MIN_VALUE }

    /**
     * The sensor's count since boot as last saved, 0 before the first save.
     */
    fun getCurrentSteps(): Int = getSteps(CURRENT_STEPS_DATE).let { if (it == Int.MIN_VALUE) 0 else it }

    fun saveCurrentSteps(steps: Int) {
        val values = ContentValues()
        values.put("date", CURRENT_STEPS_DATE)
        values.put("steps", steps)
        writableDatabase.insertWithOnConflict(DB_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Starts a day at the given count since boot. The count closes the latest earlier day (it is
     * added to that day's offset), and the new day stores its negative as its offset. A day that
     * already has a row is left as it is.
     */
    fun insertNewDay(date: Long, steps: Int) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            if (getSteps(date) == Int.MIN_VALUE && steps >= 0) {
                db.execSQL(
                    "UPDATE $DB_NAME SET steps = steps + ? WHERE date = " +
                            "(SELECT MAX(date) FROM $DB_NAME WHERE date > 0 AND date < ?)",
                    arrayOf<Any>(steps, date)
                )
                val values = ContentValues()
                values.put("date", date)
                values.put("steps", -steps)
                db.insert(DB_NAME, null, values)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * The steps of all days before today.
     */
    val totalWithoutToday: Int
        get() = readableDatabase.rawQuery(
            "SELECT SUM(steps) FROM $DB_NAME WHERE steps > 0 AND date > 0 AND date < ?",
            arrayOf(Util.getToday().toString())
        ).use { if (it.moveToFirst()) it.getInt(0) else 0 }

    /**
     * The number of days that have a row, today included.
     */
    val days: Int
        get() = readableDatabase.rawQuery("SELECT COUNT(*) FROM $DB_NAME WHERE date > 0", null)
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }
}
