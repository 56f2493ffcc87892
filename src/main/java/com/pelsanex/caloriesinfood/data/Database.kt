/*
 * Opens the app's SQLite database file and builds or migrates it by running numbered SQL scripts
 * through DatabaseHelper.parseSql. It also reads every row of foodDescs into FoodItem objects.
 * Reads go through the DatabaseManager singleton, which must be given a Database through
 * initializeInstance before getAll is called.
 */
package com.pelsanex.caloriesinfood.data

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.pelsanex.caloriesinfood.model.FoodItem

open class Database(private val mContext: Context) : SQLiteOpenHelper(mContext, DB_NAME, null, DB_VERSION ) {

    override fun onCreate(db: SQLiteDatabase?) {
        // A fresh install runs every script from 1 through DB_VERSION in order, so each script
        // only needs the changes for its own version.
        for (i in 1 until DB_VERSION + 1) {
            DatabaseHelper.parseSql(mContext, db, i)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Only scripts newer than the stored version run, and newVersion is included. Going from 1
        // to 3 runs scripts 2 and 3.
        for (i in oldVersion + 1..newVersion) {
            DatabaseHelper.parseSql(mContext, db, i)
        }
    }

    companion object {
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. A script
         * file for each new number is needed, or parseSql throws IllegalStateException.
         */
        protected const val DB_VERSION = 1
        protected val DB_NAME = "data.db"

        /**
         * Columns are read by position: 1 category code, 2 name, 4 to 7 protein,
         * fat, carbs, calories. An empty table gives an empty list.
         */
        @Synchronized
        fun getAll(): ArrayList<FoodItem> {

            // getInstance throws if initializeInstance has not run. This open is matched by
            // closeDatabase in the finally block, which keeps the manager's open count balanced
            // even when the read fails.
            val db = DatabaseManager.getInstance()?.openDatabase()
            var cursor: Cursor? = null
            val output = ArrayList<FoodItem>()

            try {
                cursor = db?.rawQuery("SELECT * FROM foodDescs", null)

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        output.add(
                            FoodItem(
                                name = cursor.getString(2),
                                category = cursor.getString(1),
                                proteins = cursor.getDouble(4),
                                fat = cursor.getDouble(5),
                                carb = cursor.getDouble(6),
                                kcal = cursor.getDouble(7)
                            )
                        )
                    } while (cursor.moveToNext())
                }
            } finally {
                cursor?.close()
                DatabaseManager.getInstance()?.closeDatabase()
            }
            return output
        }
    }
}
