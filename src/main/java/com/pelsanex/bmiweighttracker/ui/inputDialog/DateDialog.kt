/*
 * Follows the same flow as the date-and-time picker, but shows only day-of-month, month and year
 * columns and converts to and from a joda LocalDate. When a "date" argument is present, it is
 * preselected on the main thread 100 ms after the view is created.
 */
package com.pelsanex.bmiweighttracker.ui.inputDialog

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.pelsanex.bmiweighttracker.R
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import com.github.florent37.singledateandtimepicker.widget.DateWithLabel
import java.util.Date
import java.util.Locale
import org.joda.time.LocalDate

class DateDialog : InputDialog(R.layout.view_choose_date) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
        updateData()
    }

    private fun setupUi() {
        requireView().findViewById<SingleDateAndTimePicker>(R.id.picker).setTodayText(
            DateWithLabel(
                "Today",
                Date()
            )
        )
        requireView().findViewById<SingleDateAndTimePicker>(R.id.picker).setMustBeOnPast(true)
        requireView().findViewById<SingleDateAndTimePicker>(R.id.picker).setSelectorColor(Color.TRANSPARENT)
        // Hides the day-name column and, below, the hour and minute columns, so only whole dates
        // can be chosen.
        requireView().findViewById<SingleDateAndTimePicker>(R.id.picker).setDisplayDays(false)
        requireView().findViewById<SingleDateAndTimePicker>(R.id.picker).setDisplayDaysOfMonth(true)
        requireView().findViewById<SingleDateAndTimePicker>(R.id.picker).setDisplayMonths(true)
        requireView().findViewById<SingleDateAndTimePicker>(R.id.picker).setDisplayYears(true)
        requireView().findViewById<SingleDateAndTimePicker>(R.id.picker).setDisplayHours(false)
        requireView().findViewById<SingleDateAndTimePicker>(R.id.picker).setDisplayMinutes(false)
        requireView().findViewById<SingleDateAndTimePicker>(R.id.picker).updateAdapters()
    }

    private fun updateData() {
        // Unlike the containsKey check in the date-and-time dialog, this check skips a key stored
        // with a null value instead of letting it reach the cast.
        if (arguments?.get("date") != null) {
            Handler().postDelayed({
                requireView().findViewById<SingleDateAndTimePicker>(R.id.picker).selectDate(
                    (requireArguments().getSerializable("date") as LocalDate).toDateTimeAtStartOfDay()
                        .toCalendar(Locale.getDefault())
                )
            }, 100)
        }
    }

    /**
     * LocalDate takes the day of the picker's Date in the default zone and drops any time of day.
     */
    val date get() = LocalDate(requireView().findViewById<SingleDateAndTimePicker>(R.id.picker).date)
}
