/*
 * Shows weight statistics: the goal weight, the weight change over a chosen number of past days,
 * the average change between entries in that window, the start and current weights, and a line
 * chart of weights over a period picked in a spinner. After setupUI wires the buttons, dialogs,
 * spinner and chart, updateData subscribes to the repository's list of entries, reads the unit and
 * goal preferences on the IO dispatcher, and then calls updateChange and updateLineChartData on
 * the main thread. The text of the track_past_days button holds the day count that updateChange
 * reads and the date dialog writes. The spinner position is saved under "lastStatisticsPeriod" in
 * the "prefs" shared preferences.
 */
package com.pelsanex.bmiweighttracker.ui.main.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.db.BmiDataRepository
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import com.pelsanex.bmiweighttracker.data.model.BmiData
import com.pelsanex.bmiweighttracker.ui.activities.AddNewWeight
import com.pelsanex.bmiweighttracker.ui.inputDialog.DateDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.WeightDialog
import com.pelsanex.bmiweighttracker.utils.Utils
import com.pelsanex.bmiweighttracker.utils.Utils.formatWeight
import com.pelsanex.bmiweighttracker.utils.kgToLb
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.PelsaNexFragment
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.textview.MaterialTextView
import java.text.SimpleDateFormat
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.Days
import org.joda.time.Instant
import org.joda.time.LocalDate

class StatisticsFragment : PelsaNexFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_statistics, container, false)
    }

    /**
     * setupUI runs before updateData because updateChange and updateLineChartData read the button
     * text and spinner position set up there, and the chart's axis formatter is installed there.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUI()
        updateData()

        // Any preference change, such as the weight unit or goal, redraws the statistics through
        // the same path as a first load.
        PreferencesRepository.registerListener(viewLifecycleOwner) { updateData() }
    }

    /**
     * Refreshes the data each time this fragment becomes the selected one, so entries added
     * elsewhere appear.
     */
    override fun onFragmentSelected() {
        super.onFragmentSelected()
        updateData()
    }

    private fun setupUI() {
        val fab: ExtendedFloatingActionButton = requireView().findViewById(R.id.fab)
        fab.setOnClickListener {
            val myIntent = Intent(context, AddNewWeight::class.java)
            // The request is started on the activity with code 10, so the result goes to the
            // activity and not to this fragment.
            requireActivity().startActivityForResult(myIntent, 10)
        }

        val goalWeight: ConstraintLayout = requireView().findViewById(R.id.edit_goal_layout)
        goalWeight.setOnClickListener {
            val dialog = WeightDialog()
            val bundle = Bundle()
            // The "saveGoal" flag is passed to WeightDialog; on dismiss the goal text is refreshed
            // by updateData.
            bundle.putBoolean("saveGoal", true)
            dialog.arguments = bundle
            dialog.onDismissListener = {
                updateData()
            }
            dialog.show(childFragmentManager, "")
        }

        setupChart()

        val trackPastDays: MaterialButton = requireView().findViewById(R.id.track_past_days)
        trackPastDays.setOnClickListener {
            val dialog = DateDialog()
            val bundle = Bundle()
            bundle.putString(
                "title",
                "Start date"
            )

            // The dialog opens on today minus the current day count, falling back to 7 when the
            // text is not a number; with text "14" it opens 14 days ago.
            val startDate = LocalDate.now().minusDays(
                requireView().findViewById<MaterialButton>(R.id.track_past_days).text.toString()
                    .toIntOrNull() ?: 7
            )

            bundle.putSerializable("date", startDate)
            dialog.arguments = bundle
            // The chosen date becomes the new day count, e.g. a date 10 days ago sets the text to
            // "10", which updateChange then uses as its window.
            dialog.onDismissListener = {
                requireView().findViewById<MaterialButton>(R.id.track_past_days).text =
                    Days.daysBetween(dialog.date, LocalDate.now()).days.toString()
                updateData()
            }
            dialog.show(childFragmentManager, "")
        }

        val spinnerAdapter = ArrayAdapter.createFromResource(
            requireContext(), R.array.statistics_period, R.layout.spinner_item
        )
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.statistics_spinner).adapter = spinnerAdapter
        requireView().findViewById<Spinner>(R.id.statistics_spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?, view: View?, i: Int, l: Long
                ) {
                    // Positions 0 to 2 (up to 30 days in updateLineChartData) are free; a longer
                    // period needs premium, otherwise the spinner is put back to position 2 and
                    // the subscription screen is opened.
                    if (i <= 2 || SubscriptionHelper.hasPremium()) {
                        updateData()
                        requireContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                            .putInt("lastStatisticsPeriod", i).apply()
                    } else { //Check to see if user is subscribed since they want to track longer than a month
                        requireView().findViewById<Spinner>(R.id.statistics_spinner).setSelection(2)
                        startActivity(
                            Intent(
                                requireContext(), SubscriptionActivity::class.java
                            )
                        )
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                }
            }
        // Restores the last saved period; a saved position above 2 still goes through the premium
        // check in the listener.
        requireView().findViewById<Spinner>(R.id.statistics_spinner)
            .setSelection(requireContext().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getInt("lastStatisticsPeriod", 0))
    }

    /**
     * Old observers are removed first so that repeated calls keep only one observer on the
     * LiveData. Both view checks matter because viewLifecycleOwner throws when the fragment has no
     * view.
     */
    fun updateData() {
        val bmiData = BmiDataRepository.allBmiDataLive
        if (view != null) {
            bmiData.removeObservers(viewLifecycleOwner)
            bmiData.observe(viewLifecycleOwner) { bmiDataList ->
                if (view != null) {
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        val shouldUseImperial = PreferencesRepository.weightImperial
                        val goalWeight: Double? = PreferencesRepository.goalWeight


                        launch(Dispatchers.Main) {
                            // Shows "Set" when no goal weight is stored.
                            requireView().findViewById<MaterialTextView>(R.id.goal_weight).text =
                                goalWeight?.let { it.formatWeight(shouldUseImperial) }
                                    ?: "Set"

                            updateChange(bmiDataList, shouldUseImperial)

                            updateLineChartData(bmiDataList, shouldUseImperial)
                        }
                    }

                }
            }
        }
    }

    /**
     * Hides the change card unless there are at least two entries. The past entry is the one whose
     * date shifted forward by the day count lands closest to now; with 7 days and entries 10 and 6
     * days old, the shifted times are 3 days ago and 1 day ahead, so the 6-day-old entry is
     * picked.
     */
    fun updateChange(bmiDataList: List<BmiData>, shouldUseImperial: Boolean) {
        if (bmiDataList.size < 2) {
            requireView().findViewById<CardView>(R.id.change_card).visibility = View.GONE
            return
        }

        requireView().findViewById<CardView>(R.id.change_card).visibility = View.VISIBLE

        val current = Instant.now().millis
        val pastDays: Int = requireView().findViewById<MaterialButton>(R.id.track_past_days).text
            .toString().toInt()
        val pastData: BmiData? = bmiDataList.minByOrNull { bmiData ->
            abs(bmiData.date.plus(Days.days(pastDays).toStandardDuration()).millis - current)
        }

        if (pastData == null) {
            requireView().findViewById<CardView>(R.id.change_card).visibility = View.GONE
            return
        }

        //The list is guaranteed to not be empty here
        val currentData: BmiData? = bmiDataList.maxByOrNull { bmiData -> bmiData.dateMillis }

        if (currentData == null) {
            requireView().findViewById<CardView>(R.id.change_card).visibility = View.GONE
            return
        } else {
            requireView().findViewById<CardView>(R.id.change_card).visibility = View.VISIBLE
        }

        //Weight changed in the last X days
        requireView().findViewById<MaterialTextView>(R.id.value_past_days).text =
            (currentData.weight - pastData.weight).formatWeight(
                shouldUseImperial
            )

        //Average weight change between entries in the last X days
        val average = bmiDataList.asSequence().filter { bmiData ->
            bmiData.date.plus(Days.days(pastDays).toStandardDuration()).millis >= current
        }.sortedBy { bmiData ->
            bmiData.dateMillis
        }.zipWithNext { first, second ->
            (second.weight - first.weight)
        }.average()

        // Only entries from the last pastDays days are kept, sorted by date, and the differences
        // between neighbours are averaged. Weights 80, 79 and 79.5 give differences -1 and 0.5, so
        // the average is -0.25. With fewer than two entries in the window there are no
        // differences, average() returns NaN, and "N/A" is shown.
        requireView().findViewById<MaterialTextView>(R.id.value_average_days).text =
            if (average.isInfinite() || average.isNaN()) "N/A" else average.formatWeight(
                shouldUseImperial
            )
    }

    /**
     * Both Y axes get the same text style. Pinch and scale zoom are off. The X axis shows rotated
     * date labels instead of raw numbers.
     */
    private fun setupChart(): LineChart {
        val chart = requireView().findViewById<LineChart>(R.id.line_chart)
        chart.description.isEnabled = false
        chart.legend.isEnabled = false

        chart.setPinchZoom(false)
        listOf<YAxis>(chart.axisLeft, chart.axisRight).forEach {
            it.setDrawGridLines(false)
            it.textColor = ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
            it.textSize = 12f
            it.typeface = Typeface.create(
                ResourcesCompat.getFont(
                    requireContext(), R.font.lato_regular
                ), Typeface.BOLD
            )
        }

        chart.animateY(1000)

        chart.setDrawGridBackground(false)
        chart.setScaleEnabled(false) //Disable pinching and zooming

        val xAxis = chart.xAxis
        xAxis.textSize = 12f
        // X values are millisecond offsets from now, so a granularity of 1 allows labels at any
        // spacing the chart picks.
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        xAxis.setDrawGridLines(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.typeface = Typeface.create(
            ResourcesCompat.getFont(
                requireContext(), R.font.lato_regular
            ), Typeface.BOLD
        )
        xAxis.textColor = ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
        xAxis.setLabelRotationAngle(-80f)

        // Maps an axis value back to the nearest entry in the first data set and formats that
        // entry's attached BmiData date as "dd MMM". When no entry or date is found, it returns an
        // empty label.
        class MyAxisValueFormatter : ValueFormatter() {

            override fun getFormattedValue(days: Float): String {
                val dataSet =
                    requireView().findViewById<LineChart>(R.id.line_chart).data.dataSets[0]
                val bmiData = dataSet.getEntryForXValue(days, 0f).data as BmiData?

                return bmiData?.date?.toDate()?.let { date ->
                    SimpleDateFormat("dd MMM").format(date)
                } ?: ""
            }
        }
        xAxis.valueFormatter = MyAxisValueFormatter()
        return chart
    }

    /**
     * Builds the chart from entries in the selected period. The start and current cards use the
     * whole list, not only the filtered entries.
     */
    fun updateLineChartData(bmiDataList: List<BmiData>, shouldUseImperial: Boolean) {
        val beginningDate = Instant.now()
        val spinnerValue =
            requireView().findViewById<Spinner>(R.id.statistics_spinner).selectedItemPosition

        val dayOffset: Int = when (spinnerValue) {
            0 -> 7 //Last week
            1 -> 14 //Last 2 weeks
            2 -> 30 //Last month (30 days)
            3 -> 90 //Last 3 month (90 days)
            4 -> 180 //Last 6 months (180 days)
            else -> 365 //Last Year
        }

        // The window start is the day offset before now; for position 1 that is 14 days back.
        val startDate = beginningDate.minus(Days.days(dayOffset).toStandardDuration())
        val currentMillis = Instant.now().millis

        // Position 6 takes every entry regardless of date. Position 5 falls into the 365-day
        // branch.
        val filteredPastDaysBmiData = bmiDataList.filter { bmiData ->
            (bmiData.date.compareTo(startDate) >= 0) || requireView().findViewById<Spinner>(R.id.statistics_spinner).selectedItemPosition == 6
            //Include all data if the user selected "all time"
        }.sortedBy { bmiData -> bmiData.dateMillis }

        //X values are the time offset from now in milliseconds
        val values = filteredPastDaysBmiData.map { bmiData: BmiData ->
            val timeSinceBeginning: Float = (bmiData.date.millis - currentMillis).toFloat()
            // Each entry's x is its time minus now, so past entries are negative; an entry two
            // days old gets -172,800,000. The BmiData is attached so the axis formatter can read
            // its date.
            Entry(
                timeSinceBeginning,
                (if (shouldUseImperial) bmiData.weight.kgToLb() else bmiData.weight).toFloat(),
                bmiData
            )
        }

        // The label is empty because the legend is disabled in setupChart.
        val set1 = LineDataSet(values, "")

        set1.color = ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
        set1.lineWidth = 5f
        set1.setDrawCircles(true)
        // draw points as solid circles
        set1.setDrawCircleHole(false)
        set1.circleRadius = 2.5f
        // Only the vertical highlight line is drawn, in green, to mark the selected entry.
        set1.setDrawHorizontalHighlightIndicator(false)
        set1.highlightLineWidth = 3f
        set1.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorGreen))
        set1.setCircleColor(set1.color)

        // text size of values
        set1.valueTextSize = 0f

        // set the filled area
        set1.setDrawFilled(false)

        // The earliest and latest entries over the whole list feed the start and current weight
        // text.
        val currentData: BmiData? = bmiDataList.maxByOrNull { bmiData ->
            bmiData.dateMillis
        }
        val firstData: BmiData? = bmiDataList.minByOrNull { bmiData ->
            bmiData.dateMillis
        }

        // This is queued on the main dispatcher, so the chart and cards are updated after the
        // current main-thread work finishes.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            requireView().findViewById<LineChart>(R.id.line_chart)
                .setData(LineData(set1))
            // The highlight goes on the largest x, which is the newest entry in the period.
            requireView().findViewById<LineChart>(R.id.line_chart)
                .highlightValue(set1.xMax, 0) //Put the highlight line at the rightmost entry

            requireView().findViewById<CardView>(R.id.current_card).visibility =
                if (firstData == null) View.GONE else View.VISIBLE
            if (firstData != null) {
                requireView().findViewById<MaterialTextView>(R.id.start_weight).text =
                    firstData.weight.formatWeight(shouldUseImperial)
                // currentData is non-null here because a non-null firstData means the list is not
                // empty.
                requireView().findViewById<MaterialTextView>(R.id.current_weight).text =
                    currentData!!.weight.formatWeight(shouldUseImperial)
            }
        }
    }

}
