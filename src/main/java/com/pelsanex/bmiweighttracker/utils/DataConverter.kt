/*
 * Lets Room store dates in columns. A java.util.Date is stored as epoch milliseconds, and a Joda
 * LocalDate as its toString text, which LocalDate.parse reads back; null maps to null in both
 * directions.
 */
package com.pelsanex.bmiweighttracker.utils

import androidx.room.TypeConverter
import java.util.Date
import org.joda.time.LocalDate

class DataConverter {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return if (value != null) Date(value) else null
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return if (date != null) date.time else null
    }

    /**
     * These overloads share names with the Date pair and differ only in parameter type, so Room
     * chooses the pair that matches each field type.
     */
    @TypeConverter
    fun fromTimestamp(value: String?): LocalDate? {
        return if (value != null) LocalDate.parse(value) else null
    }

    @TypeConverter
    fun dateToTimestamp(date: LocalDate?): String? {
        return if (date != null) date.toString() else null
    }
}
