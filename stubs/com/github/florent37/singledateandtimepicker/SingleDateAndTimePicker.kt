// Stand-in for com.github.florent37:singledateandtimepicker (not served here): a row of wheels
// (framework NumberPickers) for the fields that are displayed. By default: a days wheel, hours and
// minutes; with setDisplayDays(false) and day-of-month/month/year on, a date wheel set. Only the
// members that the app's dialogs call.
package com.github.florent37.singledateandtimepicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.github.florent37.singledateandtimepicker.widget.DateWithLabel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SingleDateAndTimePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val calendar: Calendar = Calendar.getInstance()
    private var todayText: DateWithLabel? = null
    private var mustBeOnPast = false
    private var selectorColor = Color.TRANSPARENT
    private val selectorPaint = Paint()

    private var displayDays = true
    private var displayDaysOfMonth = false
    private var displayMonths = false
    private var displayYears = false
    private var displayHours = true
    private var displayMinutes = true

    // First day of the days wheel (midnight) and the number of days it holds.
    private var daysStart: Calendar = Calendar.getInstance()
    private var daysCount = 0
    private var firstYear = 0

    private val daysWheel = wheel()
    private val dayOfMonthWheel = wheel()
    private val monthWheel = wheel()
    private val yearWheel = wheel()
    private val hourWheel = wheel()
    private val minuteWheel = wheel()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        setWillNotDraw(false)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        listOf(daysWheel, dayOfMonthWheel, monthWheel, yearWheel, hourWheel, minuteWheel).forEach {
            addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, if (it === daysWheel) 2f else 1f))
            it.setOnValueChangedListener { _, _, _ -> readWheels() }
        }
        updateAdapters()
    }

    private fun wheel() = NumberPicker(context).apply {
        descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        wrapSelectorWheel = false
    }

    fun setTodayText(todayText: DateWithLabel) {
        this.todayText = todayText
    }

    /** With true, a date or time after now can't be selected: the wheels spring back to now. */
    fun setMustBeOnPast(mustBeOnPast: Boolean) {
        this.mustBeOnPast = mustBeOnPast
        clamp()
    }

    fun setSelectorColor(color: Int) {
        selectorColor = color
        invalidate()
    }

    /**
     * These setters only record a flag. The wheels are shown or hidden at the next updateAdapters,
     * selectDate or wheel change. In the library, each display setter changes its wheel's
     * visibility at once.
     */
    fun setDisplayDays(display: Boolean) { displayDays = display }
    fun setDisplayDaysOfMonth(display: Boolean) { displayDaysOfMonth = display }
    fun setDisplayMonths(display: Boolean) { displayMonths = display }
    fun setDisplayYears(display: Boolean) { displayYears = display }
    fun setDisplayHours(display: Boolean) { displayHours = display }
    fun setDisplayMinutes(display: Boolean) { displayMinutes = display }

    /** The selected date and time (fields that aren't displayed keep the value they had). */
    val date: Date get() = calendar.time

    fun selectDate(selected: Calendar) {
        calendar.timeInMillis = selected.timeInMillis
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        clamp()
        updateAdapters()
    }

    /** Rebuilds the wheels for the displayed fields and the current limits. */
    fun updateAdapters() {
        daysWheel.visibility = if (displayDays) VISIBLE else GONE
        dayOfMonthWheel.visibility = if (displayDaysOfMonth) VISIBLE else GONE
        monthWheel.visibility = if (displayMonths) VISIBLE else GONE
        yearWheel.visibility = if (displayYears) VISIBLE else GONE
        hourWheel.visibility = if (displayHours) VISIBLE else GONE
        minuteWheel.visibility = if (displayMinutes) VISIBLE else GONE

        // Days wheel: a year before the selected day (or today, if earlier) up to today, or a year
        // after today when future dates are allowed.
        val today = midnight(Calendar.getInstance())
        val selectedDay = midnight(calendar.clone() as Calendar)
        daysStart = (if (selectedDay.before(today)) selectedDay else today).clone() as Calendar
        daysStart.add(Calendar.DAY_OF_YEAR, -365)
        val end = today.clone() as Calendar
        if (!mustBeOnPast) end.add(Calendar.DAY_OF_YEAR, 365)
        daysCount = daysBetween(daysStart, end) + 1
        val dayFormat = SimpleDateFormat("EEE d MMM", Locale.getDefault())
        val day = daysStart.clone() as Calendar
        val labels = Array(daysCount) {
            val label = if (sameDay(day, today)) todayText?.label ?: dayFormat.format(day.time) else dayFormat.format(day.time)
            day.add(Calendar.DAY_OF_YEAR, 1)
            label
        }
        setWheel(daysWheel, 0, daysCount - 1, daysBetween(daysStart, selectedDay), labels)

        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        firstYear = minOf(1900, calendar.get(Calendar.YEAR))
        val lastYear = if (mustBeOnPast) thisYear else thisYear + 100
        setWheel(yearWheel, firstYear, lastYear, calendar.get(Calendar.YEAR), null)
        val months = SimpleDateFormat("MMM", Locale.getDefault()).let { f ->
            Array(12) { m -> f.format(Calendar.getInstance().apply { set(2000, m, 1) }.time) }
        }
        setWheel(monthWheel, 0, 11, calendar.get(Calendar.MONTH), months)
        setWheel(dayOfMonthWheel, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH), null)
        setWheel(hourWheel, 0, 23, calendar.get(Calendar.HOUR_OF_DAY), null)
        setWheel(minuteWheel, 0, 59, calendar.get(Calendar.MINUTE), Array(60) { String.format("%02d", it) })
    }

    private fun setWheel(wheel: NumberPicker, min: Int, max: Int, value: Int, labels: Array<String>?) {
        wheel.displayedValues = null
        wheel.minValue = min
        wheel.maxValue = max
        wheel.displayedValues = labels
        wheel.value = value.coerceIn(min, max)
    }

    /** Takes the displayed wheels' values into the calendar, then applies the limits. */
    private fun readWheels() {
        if (displayDays) {
            val day = daysStart.clone() as Calendar
            day.add(Calendar.DAY_OF_YEAR, daysWheel.value)
            calendar.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        }
        if (displayYears || displayMonths || displayDaysOfMonth) {
            val year = if (displayYears) yearWheel.value else calendar.get(Calendar.YEAR)
            val month = if (displayMonths) monthWheel.value else calendar.get(Calendar.MONTH)
            val maxDay = Calendar.getInstance().apply { clear(); set(year, month, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
            val dayOfMonth = (if (displayDaysOfMonth) dayOfMonthWheel.value else calendar.get(Calendar.DAY_OF_MONTH)).coerceAtMost(maxDay)
            calendar.set(year, month, dayOfMonth)
        }
        if (displayHours) calendar.set(Calendar.HOUR_OF_DAY, hourWheel.value)
        if (displayMinutes) calendar.set(Calendar.MINUTE, minuteWheel.value)
        // No date-change listener is told about the new date here, unlike the library, where
        // listeners added with addOnDateChangedListener are called when the wheels change.
        clamp()
        updateAdapters()
    }

    private fun clamp() {
        if (mustBeOnPast && calendar.timeInMillis > System.currentTimeMillis()) {
            calendar.timeInMillis = System.currentTimeMillis()
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A band behind the selected row.
        if (Color.alpha(selectorColor) != 0) {
            selectorPaint.color = selectorColor
            val rowHeight = height / 3f
            canvas.drawRect(0f, rowHeight, width.toFloat(), 2 * rowHeight, selectorPaint)
        }
    }

    private fun midnight(c: Calendar) = c.apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    private fun sameDay(a: Calendar, b: Calendar) =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

    private fun daysBetween(from: Calendar, to: Calendar): Int {
        // Counted by calendar days, so daylight-saving changes don't shift the result.
        val a = Calendar.getInstance().apply { clear(); set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH), 12, 0) }
        val b = Calendar.getInstance().apply { clear(); set(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH), 12, 0) }
        return Math.round((b.timeInMillis - a.timeInMillis) / 86_400_000.0).toInt()
    }
}
