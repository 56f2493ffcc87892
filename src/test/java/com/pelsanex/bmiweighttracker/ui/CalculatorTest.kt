/*
 * Drives the calculator tab of MainActivity end to end: the age, height and weight dialog chain,
 * then the BMI, category, normal-weight range and difference label it produces. It also checks
 * that these survive activity recreation and follow a switch to imperial units. Both tests build
 * the activity into controller, select tab 1 with openCalculator and then poll the fragment's text
 * with waitFor, since values load and save on the IO dispatcher. Each test starts from an empty
 * database.
 */
package com.pelsanex.bmiweighttracker.ui

import com.pelsanex.bmiweighttracker.idle
import com.pelsanex.bmiweighttracker.io
import com.pelsanex.bmiweighttracker.waitFor
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.pelsanex.bmiweighttracker.R
import androidx.test.core.app.ApplicationProvider
import com.pelsanex.bmiweighttracker.data.db.AppDatabase
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import com.pelsanex.bmiweighttracker.ui.inputDialog.AgeDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.HeightDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.InputDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.WeightDialog
import com.pelsanex.bmiweighttracker.ui.main.MainActivity
import com.pelsanex.bmiweighttracker.ui.main.fragment.CalculatorFragment
import com.pelsanex.bmiweighttracker.ui.view.CustomBmiView
import com.pelsanex.bmiweighttracker.ui.view.EditableNumberPicker
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class CalculatorTest {


    /** The database is a process-wide singleton that outlives a test: start from an empty one. */
    @Before
    fun emptyDatabase() = io { AppDatabase(ApplicationProvider.getApplicationContext()).clearAllTables() }


    /**
     * Each test sets this before calling openCalculator; recreate later reuses it, so the test
     * keeps the same controller.
     */
    private lateinit var controller: ActivityController<MainActivity>

    private fun openCalculator(): CalculatorFragment {
        val activity = controller.get()
        idle()
        // Tab index 1 is the calculator, and its fragment is then looked up by the tag "tab1".
        activity.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        idle()
        return activity.supportFragmentManager.findFragmentByTag("tab1") as CalculatorFragment
    }

    private inline fun <reified T : InputDialog> dialogIn(calc: CalculatorFragment): T {
        idle()
        // A dismissed dialog can still sit in the fragment list, so only one that is added and not
        // being removed counts; single throws if there are none or several.
        return calc.childFragmentManager.fragments.filterIsInstance<T>().single { it.isAdded && !it.isRemoving }
    }

    private fun setPicker(d: InputDialog, loaded: Int, vararg values: Pair<Int, Int>) {
        // The dialog loads its starting value asynchronously, and that load would overwrite
        // pickers set before the first one shows it.
        waitFor("dialog values") { d.requireView().findViewById<EditableNumberPicker>(values[0].first).value == loaded }
        values.forEach { (id, value) -> d.requireView().findViewById<EditableNumberPicker>(id).value = value }
        d.requireView().findViewById<View>(R.id.next_button).performClick()
        idle()
    }

    @Test
    fun dialogChainGivesBmiCategoryAndOffsetKeptAcrossRecreation() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var calc = openCalculator()
        fun text(id: Int) = calc.requireView().findViewById<TextView>(id).text.toString()

        calc.requireView().findViewById<View>(R.id.input_age).performClick()
        val age = dialogIn<AgeDialog>(calc)
        age.requireView().findViewById<EditText>(R.id.result_age).setText("30")
        age.requireView().findViewById<View>(R.id.next_button).performClick()
        // In an empty database the height dialog opens at 180 and the weight dialog at 70, which
        // are the values waited for before setting.
        setPicker(dialogIn<HeightDialog>(calc), 180, R.id.height_metric_cm_picker to 180, R.id.height_metric_cm_decimal to 0)
        setPicker(dialogIn<WeightDialog>(calc), 70, R.id.weight_picker_kg to 85, R.id.weight_picker_kg_dot to 0)

        // 85 / 1.80² = 26.23, above the 20–25 normal band asserted below, so the category is
        // Overweight.
        waitFor("result") { text(R.id.input_weight) == "85.0kg" && text(R.id.category_name) == "Overweight" }
        // Runs the gauge animation to its end before its animated value is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val gauge = calc.requireView().findViewById<CustomBmiView>(R.id.bmi_graph)
        // The gauge's shown value is a private field, read by reflection.
        val shownBmi = CustomBmiView::class.java.getDeclaredField("animatedBmi").apply { isAccessible = true }
        assertEquals(26.23f, shownBmi.getFloat(gauge), 0.005f)
        assertEquals("30", text(R.id.input_age))
        assertEquals("180.0cm", text(R.id.input_height))
        // The band 20–25 at 1.80 m gives 20 × 3.24 = 64.8 kg and 25 × 3.24 = 81.0 kg. The label
        // shows 85 − 81.0 = +4.0 kg in red because the weight lies above the band.
        assertEquals("64.8 - 81.0 kg", text(R.id.normal_weight))
        assertEquals("+4.0kg", text(R.id.label_value))
        assertEquals(ContextCompat.getColor(calc.requireContext(), R.color.colorRed),
            calc.requireView().findViewById<TextView>(R.id.label_value).currentTextColor)

        // female: the normal band of a 30-year-old woman
        calc.requireView().findViewById<View>(R.id.picture_female).performClick()
        // A woman of 30 gets the band 19–24: 19 × 3.24 = 61.56 kg and 24 × 3.24 = 77.76 kg, shown
        // rounded.
        waitFor("female range") { text(R.id.normal_weight) == "61.6 - 77.8 kg" }

        // the tab keeps its values when it is created again
        controller.recreate()
        // The recreated activity has new fragments, so the tab is selected and its fragment looked
        // up again.
        calc = openCalculator()
        waitFor("restored") { text(R.id.input_weight) == "85.0kg" && text(R.id.normal_weight) == "61.6 - 77.8 kg" }
        assertEquals("30", text(R.id.input_age))
        assertEquals("180.0cm", text(R.id.input_height))

        // imperial units chosen elsewhere show on the next selection
        PreferencesRepository.heightImperial = true
        PreferencesRepository.weightImperial = true
        // Both flags are written asynchronously, and the tab is reselected only once they are
        // stored.
        waitFor("imperial stored") { io { PreferencesRepository.heightImperial && PreferencesRepository.weightImperial } }
        // Leaving the tab and entering it again makes it read the unit preferences anew.
        controller.get().findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.select()
        controller.get().findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        // 85 kg × 2.20462 = 187.4 lb, and 180 cm is 70.9 in, shown as 5' 11". The female band of
        // 61.56–77.76 kg becomes 135.7–171.4 lb.
        waitFor("imperial shown") { text(R.id.input_weight) == "187.4lb" }
        assertEquals("5' 11\"", text(R.id.input_height))
        assertEquals("135.7 - 171.4 lb", text(R.id.normal_weight))
    }

    @Test
    fun bmiRightOnABoundBelongsToTheLowerCategory() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val calc = openCalculator()
        fun category() = calc.requireView().findViewById<TextView>(R.id.category_name).text.toString()
        // Age is set on the text view directly rather than through the dialog chain.
        calc.requireView().findViewById<TextView>(R.id.input_age).text = "20"
        calc.setHeight(200.0)
        // 96 kg at 200 cm is BMI 24.0, the upper bound of a 20-year-old man's normal band
        calc.setWeight(96.0)
        waitFor("normal") { category() == "Normal" }
        // 96.1 / 2.00² = 24.025, just above the bound.
        calc.setWeight(96.1)
        waitFor("overweight") { category() == "Overweight" }
        // 64 kg is BMI 16.0: the upper bound of severe thinness
        calc.setWeight(64.0)
        waitFor("severe thinness") { category() == "Severe thinness" }
    }
}
