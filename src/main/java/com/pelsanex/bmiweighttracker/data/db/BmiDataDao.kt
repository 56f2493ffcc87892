/*
 * Holds the Room queries over the bmidata table. Deleted entries stay in the table with a flag set
 * so that the sync can carry the deletion, and most reads filter them out.
 */
package com.pelsanex.bmiweighttracker.data.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pelsanex.bmiweighttracker.data.model.BmiData

@Dao
interface BmiDataDao {

    /**
     * Returns only entries that are not soft-deleted, oldest first by year, then month, then day.
     */
    @Query("SELECT * FROM bmidata WHERE deleted = 0 ORDER BY year ASC, month ASC, day ASC")
    fun allBmiDataLive(): LiveData<List<BmiData>>

    @Query("SELECT * FROM bmidata WHERE deleted = 0 ORDER BY year ASC, month ASC, day ASC")
    fun allBmiData(): List<BmiData>

    @Query("SELECT * FROM bmidata ORDER BY year ASC, month ASC, day ASC")
    fun allBmiDataWithDeleted(): List<BmiData>

    @Query("SELECT * FROM bmidata WHERE startValue = 1")
    fun startBmiData(): BmiData?

    @Query("SELECT * FROM bmidata WHERE lastValue = 1")
    fun lastBmiData(): BmiData?

    @Query("SELECT COUNT(*) FROM bmidata WHERE deleted = 0")
    fun getCount(): Long

    /**
     * Splits one packed Long into day, month and year using integer division and remainder.
     */
    @Query("SELECT * FROM bmidata WHERE (day = :date / 100000000000) AND (month = (:date / 1000000) % 1000) AND (year = :date % 10000)")
    fun dayLogged(date: Long): Boolean

    @Query("SELECT * FROM bmidata WHERE id=:id")
    fun getBmiData(id: Int): BmiData?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(bmiData: BmiData): Long

    /**
     * REPLACE overwrites a row that clashes on its key, and the sync relies on this to overwrite
     * entries by local id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(bmiData: List<BmiData>)

    @Update
    fun update(bmiData: BmiData)
}
