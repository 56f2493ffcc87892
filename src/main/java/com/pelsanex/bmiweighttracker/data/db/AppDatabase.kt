/*
 * Declares the Room database that holds the four preference tables and the BMI entries, and hands
 * out one shared instance. Callers invoke the companion, which builds the database once under a
 * lock and then reuses it, and they get DAOs from the two accessors.
 */
package com.pelsanex.bmiweighttracker.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.pelsanex.bmiweighttracker.data.model.BmiData
import com.pelsanex.bmiweighttracker.data.model.BooleanPreference
import com.pelsanex.bmiweighttracker.data.model.DoublePreference
import com.pelsanex.bmiweighttracker.data.model.IntPreference
import com.pelsanex.bmiweighttracker.data.model.StringPreference
import com.pelsanex.bmiweighttracker.utils.DataConverter

@Database(
    entities = [
        StringPreference::class,
        DoublePreference::class,
        IntPreference::class,
        BooleanPreference::class,
        BmiData::class
    ],
    version = 6
)
@TypeConverters(DataConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun preferencesDao(): PreferencesDao
    abstract fun bmiDataDao(): BmiDataDao

    companion object {

        /**
         * Volatile, so a thread outside the lock sees the instance as soon as another thread
         * assigns it.
         */
        @Volatile
        private var instance: AppDatabase? = null
        private val LOCK = Any()

        /**
         * The unlocked read is the fast path. The second read inside synchronized stops two
         * threads that both saw null from building two databases.
         */
        operator fun invoke(context: Context) = instance ?: synchronized(LOCK) {
            instance
                ?: buildDatabase(
                    context
                ).also {
                    instance = it
                }
        }

        private fun buildDatabase(context: Context): AppDatabase {
            // Uses the application context so that the singleton does not hold an Activity. Files
            // at version 1 or 2 are wiped, files at 3 to 5 upgrade step by step through the
            // migrations, and a file newer than 6 is wiped.
            return Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                "bmi_db"
            ).addCallback(
                object : Callback() {}
            ).fallbackToDestructiveMigrationFrom(1, 2)
                .addMigrations(MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6).fallbackToDestructiveMigrationOnDowngrade()
                .build()
        }

        /**
         * Adds four nullable text columns, and existing rows get NULL in each.
         */
        private val MIGRATION_3_4 = object: Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE bmidata ADD COLUMN image1Base64 TEXT DEFAULT NULL")
                database.execSQL("ALTER TABLE bmidata ADD COLUMN image2Base64 TEXT DEFAULT NULL")
                database.execSQL("ALTER TABLE bmidata ADD COLUMN image3Base64 TEXT DEFAULT NULL")
                database.execSQL("ALTER TABLE bmidata ADD COLUMN image4Base64 TEXT DEFAULT NULL")
            }
        }

        private val MIGRATION_4_5 = object: Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `stepsDay` (`day` INTEGER NOT NULL, `month` INTEGER NOT NULL, `year` INTEGER NOT NULL, `stepsByHours` TEXT NOT NULL, PRIMARY KEY(`day`, `month`, `year`))")
            }
        }

        /**
         * Drops the table that the 4-to-5 step created, so a file upgraded from 4 ends without
         * stepsDay, like the entity list above.
         */
        private val MIGRATION_5_6 = object: Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE `stepsDay`")
            }
        }
    }
}
