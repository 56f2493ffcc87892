/*
 * Checks the app's local database below the repositories: schema migration from hand-built older
 * files, and typed preference storage. Migration cases build a raw SQLite file with oldTables,
 * stamp it with an old schema version and let AppDatabase open it through openOldVersion, which
 * runs the check on the IO dispatcher and then closes the database. The preferences case goes
 * through PreferencesRepository, whose writes land later, so it polls with the class's own
 * waitFor.
 */
package com.pelsanex.bmiweighttracker.data

import com.pelsanex.bmiweighttracker.io
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.pelsanex.bmiweighttracker.app.AppController
import com.pelsanex.bmiweighttracker.data.db.AppDatabase
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.joda.time.LocalDate
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app = ApplicationProvider.getApplicationContext<AppController>()


    /** Opens a fresh AppDatabase on [setup]'s file; the process-wide instance is put back after. */
    private fun <T> openOldVersion(version: Int, setup: (SQLiteDatabase) -> Unit, check: (AppDatabase) -> T): T {
        // The private static field is reached by reflection and cleared for the duration; the
        // finally block restores the saved value even when check throws.
        val field = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        val previous = field.get(null)
        field.set(null, null)
        val file = app.getDatabasePath("bmi_db")
        file.parentFile!!.mkdirs()
        // Deleting first means each call starts from a file that holds only what setup writes, so
        // the second openOldVersion in a test never sees the first one's migrated tables.
        app.deleteDatabase("bmi_db")
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            setup(it)
            // This writes the SQLite user_version before the file is closed; the AppDatabase
            // opened next compares it with its own schema version to choose between migrating and
            // rebuilding.
            it.version = version
        }
        val db = AppDatabase(app)
        try {
            return io { check(db) }
        } finally {
            db.close()
            field.set(null, previous)
        }
    }

    /**
     * Recreates an older schema: one preference table per stored type, keyed by name, and a
     * BmiData table without the image columns. It then seeds row 7 and the string preference
     * "name" so that a migration can be checked for kept data.
     */
    private fun oldTables(db: SQLiteDatabase) {
        for ((table, type) in listOf("String" to "TEXT", "Double" to "REAL", "Int" to "INTEGER", "Boolean" to "INTEGER"))
            db.execSQL("CREATE TABLE `${table}Preference` (`name` TEXT NOT NULL, `value` $type, PRIMARY KEY(`name`))")
        db.execSQL(
            "CREATE TABLE `BmiData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `firebaseId` TEXT, " +
                "`lastEdited` INTEGER, `deleted` INTEGER NOT NULL, `weight` REAL NOT NULL, `bodyFat` REAL, " +
                "`skeletalFat` REAL, `visceralFat` REAL, `dateMillis` INTEGER NOT NULL, `note` TEXT)"
        )
        db.execSQL(
            "INSERT INTO BmiData (id, firebaseId, lastEdited, deleted, weight, bodyFat, dateMillis, note) " +
                "VALUES (7, 'k7', 1000, 0, 80.5, 21.0, 1600000000000, 'old note')"
        )
        db.execSQL("INSERT INTO StringPreference (name, value) VALUES ('name', 'Ann')")
    }

    @Test
    fun version3MigratesTo6KeepingRows_version2IsRebuiltEmpty() {
        // From version 3 every seeded value survives, lastEdited reads back as a Date holding the
        // stored 1000 ms, and the image columns added later start as null.
        openOldVersion(3, ::oldTables) { db ->
            val row = db.bmiDataDao().getBmiData(7)!!
            assertEquals(80.5, row.weight, 0.0)
            assertEquals(21.0, row.bodyFat)
            assertEquals("k7", row.firebaseId)
            assertEquals(1000L, row.lastEdited!!.time)
            assertEquals(1600000000000L, row.dateMillis)
            assertEquals("old note", row.note)
            assertNull(row.image1Base64)
            assertEquals("Ann", db.preferencesDao().getStringPreference("name"))
            // The new columns take writes.
            row.image4Base64 = "img"
            db.bmiDataDao().update(row)
            assertEquals("img", db.bmiDataDao().getBmiData(7)!!.image4Base64)
            // 4→5 created stepsDay and 5→6 removed it again.
            db.openHelper.readableDatabase.query("SELECT name FROM sqlite_master WHERE name = 'stepsDay'")
                .use { assertFalse(it.moveToFirst()) }
        }
        // The same seeded file stamped version 2 opens with no rows and no preferences, so that
        // version is rebuilt rather than migrated.
        openOldVersion(2, ::oldTables) { db ->
            assertEquals(0L, db.bmiDataDao().getCount())
            assertNull(db.preferencesDao().getStringPreference("name"))
        }
    }

    @Test
    fun preferencesKeepTheirTypeAndTellUnsetFromSet() {
        // Clears the shared database file so preferences left by earlier tests cannot break the
        // unset checks.
        io { AppDatabase(app).clearAllTables() }
        // An unset nullable preference reads as null, while the Boolean weightImperial falls back
        // to false.
        assertNull(io { PreferencesRepository.male })
        assertEquals(false, io { PreferencesRepository.weightImperial })
        PreferencesRepository.male = false
        PreferencesRepository.height = 172.5
        PreferencesRepository.name = "Eve"
        PreferencesRepository.stepsGoal = 9000
        PreferencesRepository.dateOfBirth = LocalDate(1990, 5, 17)
        // false is a stored value, not "not set"
        waitFor { PreferencesRepository.male == false && PreferencesRepository.height == 172.5 &&
            PreferencesRepository.name == "Eve" && PreferencesRepository.stepsGoal == 9000 &&
            PreferencesRepository.dateOfBirth == LocalDate(1990, 5, 17) }
        // goalWeight was never written, so it stays null even after the other writes have landed.
        assertNull(io { PreferencesRepository.goalWeight })
        PreferencesRepository.male = null
        waitFor { PreferencesRepository.male == null }
    }

    /**
     * Unlike the shared waitFor, this evaluates condition on the IO dispatcher every 20 ms and
     * never idles the main looper, failing after 5 s.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!io(condition)) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("condition not met in 5 s")
            Thread.sleep(20)
        }
    }
}
