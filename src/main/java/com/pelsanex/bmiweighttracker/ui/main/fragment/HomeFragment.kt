/*
 * Runs the app's home screen, which shows a greeting, a BMI summary based on the stored height and
 * the latest weight entry, a live step count and a tracking-milestone progress bar. onViewCreated
 * wires the buttons through setupUI and then fills the screen with updateData. updateData reads
 * preferences and the first and latest BMI records on the IO dispatcher, then switches to Main to
 * set visibilities and values, and ends with calculateMilestones. Step counting is a separate
 * loop: onResume calls startStepCounter to load offsets from the step Database and register for
 * the step-counter sensor, onSensorChanged updates the count, and onPause unregisters and saves
 * since_boot. Preference changes and fragment selection also re-run updateData.
 */
package com.pelsanex.bmiweighttracker.ui.main.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.edit
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.Data
import com.pelsanex.bmiweighttracker.data.db.BmiDataRepository
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import com.pelsanex.bmiweighttracker.data.model.BmiData
import com.pelsanex.bmiweighttracker.data.model.Category
import com.pelsanex.bmiweighttracker.stepcounter.API26Wrapper
import com.pelsanex.bmiweighttracker.stepcounter.Database
import com.pelsanex.bmiweighttracker.stepcounter.SensorListener
import com.pelsanex.bmiweighttracker.stepcounter.Util
import com.pelsanex.bmiweighttracker.ui.activities.AddNewWeight
import com.pelsanex.bmiweighttracker.ui.activities.SettingsActivity
import com.pelsanex.bmiweighttracker.ui.inputDialog.GenderDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.HeightDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.NameDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.StepGoalDialog
import com.pelsanex.bmiweighttracker.ui.main.MainActivity
import com.pelsanex.bmiweighttracker.ui.main.adapter.CategoryAdapter
import com.pelsanex.bmiweighttracker.ui.view.CustomBmiView
import com.pelsanex.bmiweighttracker.utils.Utils
import com.pelsanex.bmiweighttracker.utils.Utils.formatWeight
import com.pelsanex.bmiweighttracker.utils.Utils.getWeightRange
import com.pelsanex.caloriesinfood.ui.activities.MainFoodActivity
import com.pelsanex.framework.ui.PelsaNexFragment
import com.pelsanex.quiz.view.MaxableProgressBar
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.Days
import org.joda.time.DurationFieldType
import org.joda.time.Instant
import org.joda.time.Period

/**
 * Hosts the home layout and listens to the hardware step counter itself, while the SensorListener
 * service is started separately.
 */
class HomeFragment : PelsaNexFragment(), SensorEventListener {
    /**
     * Starts the SensorListener service each time the fragment is created. From Android O on the
     * start goes through API26Wrapper, and on older releases through a plain startService call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Start sensor listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            API26Wrapper.startForegroundService(
                activity,
                Intent(activity, SensorListener::class.java)
            )
        } else {
            requireActivity().startService(
                Intent(
                    activity,
                    SensorListener::class.java
                )
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * setupUI must run before updateData, because updateData fills categoryAdapter, which only
     * setupUI assigns. The registered listener re-runs updateData whenever a preference changes,
     * so edits made in dialogs or settings show up here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        updateData()
        PreferencesRepository.registerListener(viewLifecycleOwner) {
            updateData()
        }
    }

    /**
     * Attaches every click handler and the category list once per view. It holds no data itself;
     * the values shown come from updateData.
     */
    private fun setupUI() {
        // Setup step counter button
        requireView().findViewById<CardView>(R.id.step_counter_card).setOnClickListener {
            startActivity(Intent(requireContext(), SettingsActivity::class.java))
        }
        requireView().findViewById<MaterialButton>(R.id.counter_enable_button)
            .setOnClickListener {
                // Asks for permissions only where the platform defines them: ACTIVITY_RECOGNITION
                // plus FOREGROUND_SERVICE from Q, FOREGROUND_SERVICE alone on P, and none before
                // P. startStepCounter runs only when every requested permission is granted, so a
                // refusal leaves the enable button visible.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    permissionsBuilder(
                        Manifest.permission.ACTIVITY_RECOGNITION,
                        Manifest.permission.FOREGROUND_SERVICE
                    ).build().apply {
                        addListener { result ->
                            if (result.allGranted()) {
                                startStepCounter()
                            }
                        }
                    }.send()
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    permissionsBuilder(
                        Manifest.permission.FOREGROUND_SERVICE
                    ).build().apply {
                        addListener { result ->
                            if (result.allGranted()) {
                                startStepCounter()
                            }
                        }
                    }.send()
                } else {
                    startStepCounter()
                }
            }

        requireView().findViewById<CardView>(R.id.calories_food).setOnClickListener {
            startActivity(
                Intent(
                    context, MainFoodActivity::class.java
                )
            )
        }

        // Dismissing the notice stores canceledNotice1 in the "prefs" file; updateData reads the
        // same key and keeps message_card hidden from then on.
        requireView().findViewById<ImageView>(R.id.message_close).setOnClickListener {
            requireContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit {
                putBoolean("canceledNotice1", true)
            }
            requireView().findViewById<CardView>(R.id.message_card).visibility = View.GONE
        }

        (requireActivity() as? MainActivity)?.let {
            (requireView() as NestedScrollView).setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
                    it.onScrollListener()
                })
        }

        // Setup input weight button
        requireView().findViewById<MaterialButton>(R.id.enter_data_button)
            .setOnClickListener {
                // The request goes through the activity, so result code 10 reaches the activity's
                // onActivityResult, not this fragment.
                requireActivity().startActivityForResult(
                    Intent(context, AddNewWeight::class.java), 10
                )
            }
        // Opens the same AddNewWeight screen with the same request code as enter_data_button.
        requireView().findViewById<MaterialButton>(R.id.add_day)
            .setOnClickListener {
                requireActivity().startActivityForResult(
                    Intent(context, AddNewWeight::class.java), 10
                )
            }
        requireView().findViewById<MaterialButton>(R.id.input_name_button)
            .setOnClickListener {
                // Chains two dialogs. Closing the name dialog refreshes the screen and opens
                // GenderDialog with "save" set, and closing that refreshes again.
                // this@HomeFragment is needed because inside NameDialog's apply block,
                // childFragmentManager would resolve to the dialog's own manager.
                NameDialog().apply {
                    onDismissListener = {
                        updateData()

                        GenderDialog().apply {
                            arguments = Bundle().apply {
                                putBoolean("save", true)
                            }
                            onDismissListener = {
                                updateData()
                            }
                        }.show(this@HomeFragment.childFragmentManager, "")
                    }
                }.show(childFragmentManager, "")
            }
        requireView().findViewById<MaterialButton>(R.id.input_height_button)
            .setOnClickListener {
                // The "save" flag is passed the same way as for GenderDialog, and dismissal
                // re-runs updateData so the height-dependent cards appear.
                HeightDialog().apply {
                    arguments = Bundle().apply {
                        putBoolean("save", true)
                    }
                    onDismissListener = {
                        updateData()
                    }
                }.show(childFragmentManager, "")
            }
        requireView().findViewById<MaterialButton>(R.id.input_weight_button)
            .setOnClickListener {
                requireActivity().startActivityForResult(
                    Intent(context, AddNewWeight::class.java), 10
                )
            }

        // The adapter is created once here and kept in categoryAdapter. updateData later swaps in
        // the categories and the current BMI without creating a new adapter.
        requireView().findViewById<RecyclerView>(R.id.recycle_view).apply {
            layoutManager = LinearLayoutManager(requireContext())
            val adapter = CategoryAdapter(requireContext())
            requireView().findViewById<RecyclerView>(R.id.recycle_view).adapter = adapter
            categoryAdapter = adapter
        }
    }

    /**
     * lateinit: reading it before setupUI has run throws UninitializedPropertyAccessException.
     */
    lateinit var categoryAdapter: CategoryAdapter
    /**
     * Returns at once when there is no view, since every step below calls requireView. The
     * greeting comes from the hour of day, with upper bounds excluded: hour 11 gives Morning, hour
     * 12 gives Afternoon, and hours 22 through 5 give Night.
     */
    fun updateData() {
        if (view == null) return

        requireView().findViewById<MaterialTextView>(R.id.welcome_message).text =
            when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                in 6 until 12 -> {
                    "Good Morning"
                }
                in 12 until 16 -> {
                    "Good Afternoon"
                }
                in 16 until 22 -> {
                    "Good Evening"
                }
                else -> {
                    "Good Night"
                }
            }

        // Load profile and weight data in the background
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // All repository reads happen here on the IO dispatcher and are captured as locals.
            // The Main child coroutine then uses only those values, and because it is a child of
            // the view's lifecycleScope, it is cancelled together with the view.
            val name = PreferencesRepository.name
            val male = PreferencesRepository.male
            val imperial = PreferencesRepository.weightImperial
            val age = PreferencesRepository.age
            val stepGoal = PreferencesRepository.stepsGoal
            val lastBmi = BmiDataRepository.lastBmiData
            val initialBmi = BmiDataRepository.startBmiData
            val currentHeight = PreferencesRepository.height

            launch(Dispatchers.Main) {
                if (name != null) {
                    requireView().findViewById<MaterialTextView>(R.id.welcome_message_name).text =
                        when (male) {
                            true -> {
                                "Mr. $name"
                            }
                            false -> {
                                "Mrs. $name"
                            }
                            else -> {
                                name
                            }
                        }
                    requireView().findViewById<MaterialButton>(R.id.input_name_button).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<MaterialTextView>(R.id.welcome_message_name).text =
                        ""
                    requireView().findViewById<MaterialButton>(R.id.input_name_button).visibility =
                        View.VISIBLE
                }
                requireView().findViewById<MaterialTextView>(R.id.date_view).text =
                    SimpleDateFormat("dd MMMM").format(Date())

                // Steps information
                requireView().findViewById<MaterialTextView>(R.id.goal_steps).text =
                    "/${stepGoal} steps"
                // The bar's max holds the step goal. The click handler pre-fills StepGoalDialog
                // with the current max. On dismissal, this refers to the dialog, so its stepGoal
                // updates the label and max directly without a full updateData.
                requireView().findViewById<MaxableProgressBar>(R.id.steps_progress).apply {
                    max = stepGoal

                    setOnClickListener {
                        StepGoalDialog().apply {
                            arguments = Bundle().apply {
                                putInt("stepGoal", this@HomeFragment.requireView().findViewById<MaxableProgressBar>(R.id.steps_progress).max)
                            }
                            onDismissListener = {
                                this@HomeFragment.requireView().findViewById<MaterialTextView>(R.id.goal_steps).text =
                                    "/${this.stepGoal} steps"
                                this@HomeFragment.requireView().findViewById<MaxableProgressBar>(R.id.steps_progress).max =
                                    this.stepGoal
                            }
                        }.show(childFragmentManager, "")
                    }
                }

                //Header Summary
                requireView().findViewById<MaterialTextView>(R.id.label_current_weight).visibility =
                    if (lastBmi == null) GONE else VISIBLE
                lastBmi?.let {
                    requireView().findViewById<MaterialTextView>(R.id.label_current_weight).text =
                        "Based on weight: ${it.weight.formatWeight(imperial)}"
                }
                // The cards follow a fixed matrix. With no height, only input_height_button shows.
                // With a height but no weight entry, the normal-weight card and
                // input_weight_button show. With both, the category cards show, and message_card
                // shows too unless it was dismissed.
                requireView().findViewById<CardView>(R.id.category_details_card).visibility =
                    if (currentHeight != null && lastBmi != null) VISIBLE else GONE
                requireView().findViewById<CardView>(R.id.normal_weight_card).visibility =
                    if (currentHeight == null) GONE else VISIBLE
                requireView().findViewById<CardView>(R.id.category_card).visibility =
                    if (currentHeight != null && lastBmi != null) VISIBLE else GONE
                requireView().findViewById<MaterialButton>(R.id.input_height_button).visibility =
                    if (currentHeight == null) VISIBLE else GONE
                requireView().findViewById<MaterialButton>(R.id.input_weight_button).visibility =
                    if (currentHeight != null && lastBmi == null) VISIBLE else GONE
                requireView().findViewById<CardView>(R.id.message_card).visibility =
                    if (currentHeight != null && lastBmi != null && !requireContext().getSharedPreferences(
                            "prefs",
                            Context.MODE_PRIVATE
                        )
                            .getBoolean("canceledNotice1", false)
                    ) VISIBLE else GONE

                // Missing profile values default to age 20 and male when choosing the category
                // table. The normal range is the first category whose text contains "normal" in
                // any case, and the !! throws if the table has none.
                currentHeight?.let { height ->
                    val categories: List<Category> = Data.getBMIValue(age ?: 20, male ?: true)
                    val normalRange =
                        categories.firstOrNull {
                            it.text.contains("normal", true)
                        }!!
                    requireView().findViewById<TextView>(R.id.normal_weight).text =
                        normalRange.getWeightRange(height, imperial)

                    lastBmi?.let {
                        // calculateBmi returns a nullable value, and the !! makes a null result
                        // throw here.
                        val bmi = BmiData.calculateBmi(it.weight, height)!!

                        requireView().findViewById<TextView>(R.id.label_value).text =
                            Utils.calculateOffset(normalRange, imperial, it.weight, height)
                        requireView().findViewById<TextView>(R.id.label_value).setTextColor(
                            Utils.calculateColor(
                                requireContext(),
                                normalRange,
                                it.weight,
                                height
                            )
                        )
                        // A category matches when minBMI < bmi <= maxBMI, and a null bound is
                        // open. For example, with bounds 18.5 and 25, a BMI of 25.0 falls in that
                        // category, while 18.5 belongs to the one below.
                        requireView().findViewById<TextView>(R.id.category_name).text =
                            categories
                                .firstOrNull() {
                                    (it.minBMI == null || bmi > it.minBMI!!) &&
                                            (it.maxBMI == null || bmi <= it.maxBMI!!)
                                }!!.text
                        requireView().findViewById<CustomBmiView>(R.id.bmi_graph).run {
                            setItems(categories)
                            setBmi(bmi.toFloat())
                        }

                        categoryAdapter.run {
                            items = categories
                            currentBmi = bmi
                            notifyDataSetChanged()
                        }
                    } ?: run {
                        // With a height but no weight entry, the graph is cleared so no stale BMI
                        // marker stays.
                        requireView().findViewById<CustomBmiView>(R.id.bmi_graph).run {
                            clear()
                        }
                    }
                } ?: run {
                    // With no height, no BMI can be computed, so the graph is cleared as well.
                    requireView().findViewById<CustomBmiView>(R.id.bmi_graph).run {
                        clear()
                    }
                }

                // Update done animation
                val done =
                    lastBmi != null && lastBmi.date.plus(Days.ONE.toStandardDuration()) > Instant.now()
                // done is true while the latest entry is less than 24 hours old. For example, an
                // entry made at 08:00 yesterday still counts at 07:59 today. While done is true,
                // the animation and description show and enter_data_button hides.
                requireView().findViewById<LottieAnimationView>(R.id.done_animation).visibility =
                    if (done) VISIBLE else GONE
                if (done) {
                    requireView().findViewById<LottieAnimationView>(
                        R.id.done_animation
                    )
                        .playAnimation()
                }
                requireView().findViewById<TextView>(R.id.done_desc).visibility =
                    if (done) VISIBLE else GONE
                // After this, calculateMilestones uses the first and latest entry dates, and each
                // one falls back to now when absent. With no entries at all, the span is zero plus
                // one day.
                requireView().findViewById<MaterialButton>(R.id.enter_data_button).visibility =
                    if (done) GONE else VISIBLE
                // Update progress
                calculateMilestones(initialBmi?.date ?: Instant.now(), lastBmi?.date ?: Instant.now())
            }
        }
    }

    /**
     * Measures the span between the local date-times of the two instants and adds one day, so
     * tracking that starts and ends on the same day reads as 1 day. With the default period type,
     * a 10-day gap becomes 1 week 3 days, then 1 week 4 days. That gives "1 week", a next
     * milestone of "2 weeks" and Period.days(14).
     */
    fun calculateMilestones(dateInitial: Instant, dateFinal: Instant) {
        // Set next milestone
        val timeSpan = Period(
            dateInitial.toDateTime().toLocalDateTime(),
            dateFinal.toDateTime().toLocalDateTime()
        ).withFieldAdded(DurationFieldType.days(), 1)
        // Tests the larger units first, so only the largest non-zero unit is named. days here is
        // only the remainder after whole weeks, not the total number of days.
        val initialMilestone = when {
            timeSpan.years > 1 -> "${timeSpan.years} years"
            timeSpan.years == 1 -> "1 year"
            timeSpan.months > 1 -> "${timeSpan.months} months"
            timeSpan.months == 1 -> "1 month"
            timeSpan.weeks > 1 -> "${timeSpan.weeks} weeks"
            timeSpan.weeks == 1 -> "1 week"
            timeSpan.days > 1 -> "${timeSpan.days} days"
            else -> "1 day"
        }
        // Years and months advance by one of the same unit. Shorter spans step through fixed
        // targets: under 5 days gives 5 days, otherwise 1 week, then 2 weeks, then 1 month. For
        // example, a 3-day span gives "5 days".
        val nextMilestone = when {
            timeSpan.years > 0 -> "${timeSpan.years + 1} years"
            timeSpan.months > 0 -> "${timeSpan.months + 1} months"
            timeSpan.weeks > 1 -> "1 month"
            timeSpan.weeks == 1 -> "2 weeks"
            timeSpan.days < 5 -> "5 days"
            else -> "1 week"
        }
        // Mirrors the nextMilestone cases one for one, so the bar's max matches the text shown.
        val nextMilestonePeriod = when {
            timeSpan.years > 0 -> Period.years(timeSpan.years + 1)
            timeSpan.months > 0 -> Period.months(timeSpan.months + 1)
            timeSpan.weeks > 1 -> Period.months(1)
            timeSpan.weeks == 1 -> Period.days(14)
            timeSpan.days < 5 -> Period.days(5)
            else -> Period.days(7)
        }

        requireView().findViewById<TextView>(R.id.tracking_desc).text =
            "You have been tracking for ${initialMilestone}. Your next milestone is ${nextMilestone}."

        // max is the milestone length in whole days counted from the start date, and progress is
        // the padded span in days counted from the latest date. In the 10-day example, max is 14
        // and progress is 11.
        requireView().findViewById<ProgressBar>(R.id.progress_bar).apply {
            max = nextMilestonePeriod.toDurationFrom(dateInitial.toDateTime())
                .toStandardDays().days
            progress = timeSpan.toDurationFrom(dateFinal.toDateTime())
                .toStandardDays().days
        }
    }

    /**
     * Refreshes the screen each time the host reports that this fragment was selected.
     */
    override fun onFragmentSelected() {
        super.onFragmentSelected()

        updateData()
    }

    /**
     * Registers the sensor on every resume, which pairs with the unregister in onPause, and
     * refreshes the step label and enable button.
     */
    override fun onResume() {
        super.onResume()

        startStepCounter()
    }

    /**
     * todayOffset is added to the sensor's since-boot reading to give today's steps. Int.MIN_VALUE
     * means no row exists for today yet, and onSensorChanged then creates one.
     */
    private var todayOffset = 0
    /**
     * Holds the step counter's cumulative reading since boot, with the paused steps removed in
     * startStepCounter.
     */
    private var since_boot = 0
    /**
     * Both totals are loaded from the database in startStepCounter.
     */
    private var total_start = 0
    private var total_days = 0
    private fun startStepCounter() {
        // Offset
        val db = Database.getInstance(activity)
        // Today's stored value becomes the offset. For example, after onSensorChanged stores a
        // first reading of 5000 as an offset of -5000, a later reading of 6200 shows 1200 steps.
        todayOffset = db.getSteps(Util.getToday())
        val pref = requireActivity().getSharedPreferences("pedometer", Context.MODE_PRIVATE)
        since_boot = db.getCurrentSteps()
        // pauseCount defaults to since_boot, which makes the difference 0 when nothing is stored.
        // For example, with since_boot 8000 and pauseCount 7500, the 500 steps counted while
        // paused are subtracted from since_boot further down.
        val pauseDifference: Int = since_boot - pref.getInt("pauseCount", since_boot)

        // This mirrors the permission request in setupUI. The enable button stays visible until
        // the permissions that the counting service checks are granted.
        if (SensorListener.hasPermissions(requireContext())) {
            requireView().findViewById<MaterialButton>(R.id.counter_enable_button).visibility =
                View.GONE
        } else {
            requireView().findViewById<MaterialButton>(R.id.counter_enable_button).visibility =
                View.VISIBLE
        }

        val sensorManager = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // On devices without a step-counter sensor no listener is registered, so the count stays
        // at the values loaded here. The final 0 is the max report latency, which asks for events
        // without batching.
        val detector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        if (detector != null) {
            sensorManager.registerListener(
                this@HomeFragment,
                detector,
                SensorManager.SENSOR_DELAY_UI,
                0
            )
        }

        // Leave out the steps counted while paused
        since_boot -= pauseDifference
        // Both totals must be read before db.close.
        total_start = db.totalWithoutToday
        total_days = db.days
        db.close()

        // The label is clamped to at least 0, while the progress bar receives the raw sum.
        requireView().findViewById<MaterialTextView>(R.id.number_steps).text = (since_boot + todayOffset).coerceAtLeast(0).toString()
        requireView().findViewById<MaxableProgressBar>(R.id.steps_progress).progress = since_boot + todayOffset
    }

    /**
     * Any exception from unregistering is swallowed, so saving since_boot still runs after it.
     */
    override fun onPause() {
        super.onPause()
        try {
            val sm = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sm.unregisterListener(this)
        } catch (ignored: Exception) {
        }
        val db = Database.getInstance(activity)
        db.saveCurrentSteps(since_boot)
        db.close()
    }

    /**
     * Accuracy changes are ignored; only the step values are used.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Skips readings that do not fit in an Int, which toInt could not represent, and readings
        // of zero.
        if (event.values[0] > Int.MAX_VALUE || event.values[0] == 0f) {
            return
        }
        if (todayOffset == Int.MIN_VALUE) {
            // no values for today
            // we don't know when the reboot was, so set the steps since boot as offset
            todayOffset = -event.values[0].toInt()
            // Stores the first reading as today's baseline, so the next startStepCounter finds a
            // row for today instead of Int.MIN_VALUE.
            val db: Database = Database.getInstance(activity)
            db.insertNewDay(Util.getToday(), event.values[0].toInt())
            db.close()
        }
        // TYPE_STEP_COUNTER reports a running total since boot, so the value replaces since_boot
        // rather than adding to it.
        since_boot = event.values[0].toInt()

        // Uses the same display rule as startStepCounter: the label is clamped to at least 0, and
        // the progress bar gets the raw sum.
        requireView().findViewById<MaterialTextView>(R.id.number_steps).text = (since_boot + todayOffset).coerceAtLeast(0).toString()
        requireView().findViewById<MaxableProgressBar>(R.id.steps_progress).progress = since_boot + todayOffset
    }

}
