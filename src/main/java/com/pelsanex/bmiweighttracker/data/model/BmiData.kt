/*
 * A Serializable weight-entry record that Firebase maps to and from the database, along with
 * shared date formatting and BMI maths. dateMillis is the stored timestamp. The date property only
 * reads and writes it. Members marked Exclude are left out of the Firebase mapping. The companion
 * builds its three formatters once, when the class loads, using the app's locale at that moment
 * and the default time zone.
 */
package com.pelsanex.bmiweighttracker.data.model

import android.os.Build
import com.pelsanex.bmiweighttracker.app.AppController
import com.pelsanex.bmiweighttracker.utils.kgToLb
import com.google.firebase.database.Exclude
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.joda.time.Instant

class BmiData(

        var id: Int = 0,

        @get:Exclude
        @set:Exclude
        var firebaseId: String? = null,

        var lastEdited: Date? = null,

        var deleted: Boolean = false,

        var weight: Double = 0.0,

        var bodyFat: Double? = null,

        var skeletalFat: Double? = null,

        var visceralFat: Double? = null,

        var image1Base64: String? = null,
        var image2Base64: String? = null,
        var image3Base64: String? = null,
        var image4Base64: String? = null,
        var dateMillis: Long = Instant.now().millis,

        var note: String? = null

) : Serializable {

        /**
         * Not stored itself. Setting it replaces dateMillis, and the default for dateMillis is the
         * construction time.
         */
        @get:Exclude
        @set:Exclude
        var date: Instant
                get() = Instant(dateMillis)
                set(value) { dateMillis = value.millis }

        /**
         * Converts with kgToLb only when imperial is true, so weight holds kilograms.
         */
        @Exclude
        fun getWeight(imperial: Boolean) = if (imperial) weight.kgToLb() else weight

        /**
         * The three strings differ only in pattern. Each one formats date through the shared
         * companion parsers.
         */
        val formattedDateTime: String
                get() = parserDateTime.format(date.toDate())
        val formattedTime: String
                get() = parserTime.format(date.toDate())
        val formattedDate: String
                get() = parserDate.format(date.toDate())

        companion object {
                // Uses the first configured locale on API 24 and above, and the single legacy
                // locale below that.
                private val currentLocale: Locale
                        get() {
                                val config = AppController.instance.resources.configuration
                                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) config.locales.get(
                                        0
                                ) else config.locale
                        }

                @Exclude
                val parserDateTime: SimpleDateFormat =
                        SimpleDateFormat("E, dd MMM yyyy HH:mm", currentLocale)
                                .apply { timeZone = TimeZone.getDefault() }

                @Exclude
                val parserTime: SimpleDateFormat =
                        SimpleDateFormat("HH:mm", currentLocale)
                                .apply { timeZone = TimeZone.getDefault() }

                @Exclude
                val parserDate: SimpleDateFormat =
                        SimpleDateFormat("E, dd MMM yyyy", currentLocale)
                                .apply { timeZone = TimeZone.getDefault() }

                // The factor 10000 is applied to height squared. For weight 70 and height 175 this
                // gives 700000 / 30625 ≈ 22.86. A zero height gives Infinity, or NaN when the
                // weight is also zero, and either case returns null.
                fun calculateBmi(weight: Double, height: Double): Double? {
                        val result: Double = (weight * 10000) / (height * height)
                        return if (result.isNaN() or result.isInfinite()) null else result
                }
        }
}
