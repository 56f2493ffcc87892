/*
 * Reads and writes named settings kept in four tables, one per value type: string, double, int and
 * boolean. Each getter returns the value column of the row with the given name, or null when no
 * such row exists.
 */
package com.pelsanex.bmiweighttracker.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.pelsanex.bmiweighttracker.data.model.BooleanPreference
import com.pelsanex.bmiweighttracker.data.model.DoublePreference
import com.pelsanex.bmiweighttracker.data.model.IntPreference
import com.pelsanex.bmiweighttracker.data.model.StringPreference

@Dao
interface PreferencesDao {

    @Query("SELECT value FROM stringPreference WHERE name = :name")
    fun getStringPreference(name: String): String?

    @Query("SELECT value FROM doublePreference WHERE name = :name")
    fun getDoublePreference(name: String): Double?

    @Query("SELECT value FROM intPreference WHERE name = :name")
    fun getIntPreference(name: String): Int?

    @Query("SELECT value FROM booleanPreference WHERE name = :name")
    fun getBooleanPreference(name: String): Boolean?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(stringPreference: StringPreference)

    /**
     * All four upserts use REPLACE, so writing a row whose key is already stored replaces the old
     * row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(doublePreference: DoublePreference)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(intPreference: IntPreference)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(booleanPreference: BooleanPreference)

}
