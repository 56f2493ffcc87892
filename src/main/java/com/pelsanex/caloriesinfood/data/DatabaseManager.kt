/*
 * Shares one writable connection among callers by counting opens. The first open gets the
 * connection from the Database given to initializeInstance, and the matching last close closes it.
 * The manager is a single instance for the whole process, and getInstance throws until
 * initializeInstance has been called.
 */
package com.pelsanex.caloriesinfood.data

import android.database.sqlite.SQLiteDatabase
import java.util.concurrent.atomic.AtomicInteger

open class DatabaseManager
{
    private val mOpenCounter: AtomicInteger = AtomicInteger()
    private var mDatabase: SQLiteDatabase? = null

    @Synchronized
    fun openDatabase(): SQLiteDatabase? {
        // Only the step from 0 to 1 opens a connection; later callers receive the same one.
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = sDatabase?.writableDatabase
        }
        return mDatabase
    }

    @Synchronized
    fun closeDatabase() {
        // Each openDatabase call must be matched by exactly one call here. Only the call that
        // brings the count back to 0 closes the connection.
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase!!.close()
        }
    }

    companion object {
        protected var sInstance: DatabaseManager? = null
        protected var sDatabase: Database? = null

        @Synchronized
        fun initializeInstance(db: Database) {
            // Later calls are ignored, so the first Database passed in stays in use.
            if (sInstance == null) {
                sInstance = DatabaseManager()
                sDatabase = db
            }
        }

        @Synchronized
        fun getInstance(): DatabaseManager? {
            if (sInstance == null) {
                throw IllegalStateException(
                    DatabaseManager::class.java.simpleName +
                            " is not initialized, call initializeInstance() method first."
                )
            }

            return sInstance
        }
    }
}
