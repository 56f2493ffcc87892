/*
 * Lets the user pick a past date and time and returns it as a joda Instant. setupUi configures the
 * picker and calls updateAdapters to apply the settings. updateData then preselects the optional
 * "date" argument.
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
import org.joda.time.Instant

class DateAndTimePickerDialog : InputDialog(R.layout.view_choose_date_time) {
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
        requireView().findViewById<SingleDateAndTimePicker>(R.id.picker).updateAdapters()
    }

    private fun updateData() {
        // A "date" argument must hold an Instant; any other type, or a stored null, fails the cast
        // inside the callback.
        if (arguments?.containsKey("date") == true) {
            // The Handler is made on the main thread in onViewCreated, so the selection runs there
            // 100 ms later. requireView throws if the view is gone by then.
            Handler().postDelayed({
                requireView().findViewById<SingleDateAndTimePicker>(R.id.picker).selectDate(
                    (requireArguments().getSerializable("date") as Instant).toDateTime()
                        .toCalendar(Locale.getDefault())
                )
            }, 100)
        }
    }

    /**
     * Reads the picker's current Date afresh on every access.
     */
    val date get() = Instant(requireView().findViewById<SingleDateAndTimePicker>(R.id.picker).date)

}
