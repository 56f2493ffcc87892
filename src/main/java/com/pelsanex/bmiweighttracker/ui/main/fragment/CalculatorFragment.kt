/*
 * Runs a BMI calculator screen that keeps height, weight and sex in fields and keeps age only as
 * the age button's text. It restores all four from the "prefs" shared preferences when the view is
 * created and writes them back in onStop. Every setter, each PreferencesRepository change and each
 * selection of the fragment calls updateData. updateData reads the unit preferences on the IO
 * dispatcher, then on Main it formats the inputs, computes BMI, picks the normal range and the
 * current category from Data.getBMIValue, and feeds the graph view and the category list. The
 * input dialogs chain age, then height, then weight: dismissing one opens the next.
 */
package com.pelsanex.bmiweighttracker.ui.main.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.Data
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import com.pelsanex.bmiweighttracker.data.model.BmiData
import com.pelsanex.bmiweighttracker.ui.inputDialog.AgeDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.HeightDialog
import com.pelsanex.bmiweighttracker.ui.inputDialog.WeightDialog
import com.pelsanex.bmiweighttracker.ui.main.adapter.CategoryAdapter
import com.pelsanex.bmiweighttracker.ui.view.CustomBmiView
import com.pelsanex.bmiweighttracker.utils.Utils
import com.pelsanex.bmiweighttracker.utils.Utils.formatHeight
import com.pelsanex.bmiweighttracker.utils.Utils.formatWeight
import com.pelsanex.bmiweighttracker.utils.Utils.getWeightRange
import com.pelsanex.bmiweighttracker.utils.animateSelect
import com.pelsanex.framework.ui.PelsaNexFragment
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CalculatorFragment : PelsaNexFragment() {

    /**
     * These defaults match the fallback values read from preferences in onViewCreated, so a first
     * launch shows the same numbers either way.
     */
    private var height = 180.0
    private var weight = 70.0
    private var male = true

    /**
     * Assigned in onViewCreated before updateData is first called, because the coroutine in
     * updateData writes to it.
     */
    private lateinit var categoryAdapter: CategoryAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_calculator, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.input_age).requestFocus()

        requireView().findViewById<RecyclerView>(R.id.recycle_view).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = CategoryAdapter(requireContext())
            // Kept so that updateData can swap in a new category list and the current BMI without
            // looking up the RecyclerView again.
            categoryAdapter = it.adapter as CategoryAdapter
        }

        setupUI()
        updateData()
        // Re-renders when repository values such as the unit choices change, and the listener is
        // registered against viewLifecycleOwner rather than the fragment.
        PreferencesRepository.registerListener(viewLifecycleOwner) {
            updateData()
        }

        // The age text is set before the setters run, so the refreshes they queue parse the stored
        // age rather than whatever the layout holds.
        val prefs = requireContext().getSharedPreferences("prefs", Context.MODE_PRIVATE)
        requireView().findViewById<MaterialButton>(R.id.input_age).text =
            prefs.getInt("age", 25).toString()
        setMale(prefs.getBoolean("male", true))
        setHeight(prefs.getFloat("height", 180f).toDouble())
        setWeight(prefs.getFloat("weight", 70f).toDouble())
    }

    override fun onStop() {
        super.onStop()
        requireContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().apply {
            // Age is saved by parsing the button text back to Int, since no field holds it, and
            // commit writes synchronously before the fragment goes further.
            putInt("age", requireView().findViewById<MaterialButton>(R.id.input_age).text.toString().toInt())
            putBoolean("male", male)
            putFloat("height", height.toFloat())
            putFloat("weight", weight.toFloat())
            commit()
        }
    }

    @SuppressLint("SetTextI18n")
    fun setHeight(height: Double) {
        this.height = height
        updateData()
    }

    @SuppressLint("SetTextI18n")
    fun setWeight(weight: Double) {
        this.weight = weight
        updateData()
    }

    private fun setMale(male: Boolean) {
        this.male = male
        updateData()
    }

    @SuppressLint("SetTextI18n")
    private fun setupUI() {
        // Once "canceledNotice2" is stored as true by the close button, the notice card stays
        // hidden on every later view creation.
        requireView().findViewById<CardView>(R.id.message_card).visibility =
            if (requireContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean(
                    "canceledNotice2", false
                )
            ) View.GONE else View.VISIBLE
        requireView().findViewById<ImageView>(R.id.message_close).setOnClickListener {
            requireContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("canceledNotice2", true).apply()
            requireView().findViewById<CardView>(R.id.message_card).visibility =
                View.GONE
        }

        requireView().findViewById<ImageView>(R.id.picture_female).setOnClickListener {
            setMale(false)
        }

        requireView().findViewById<ImageView>(R.id.picture_male).setOnClickListener {
            setMale(true)
        }

        // The dialog is seeded from the current button text. On dismiss it writes dialog.age back,
        // refreshes, and clicks the height button to carry on the input chain.
        requireView().findViewById<MaterialButton>(R.id.input_age).setOnClickListener {
            val dialog = AgeDialog()
            val bundle = Bundle()
            bundle.putInt(
                "age",
                requireView().findViewById<MaterialButton>(R.id.input_age).text.toString().toInt()
            )
            dialog.arguments = bundle
            dialog.onDismissListener = {
                requireView().findViewById<MaterialButton>(R.id.input_age).text =
                    dialog.age.toString()
                updateData()
                requireView().findViewById<MaterialButton>(R.id.input_height).callOnClick()
            }
            dialog.show(childFragmentManager, "")
        }

        requireView().findViewById<MaterialButton>(R.id.input_height).setOnClickListener {
            val dialog = HeightDialog()
            val bundle = Bundle()
            bundle.putDouble("height", height)
            dialog.arguments = bundle
            // Clicking the weight button here opens the last step of the chain, and the weight
            // dialog's dismissal ends it without opening anything further.
            dialog.onDismissListener = {
                setHeight(dialog.height)
                requireView().findViewById<MaterialButton>(R.id.input_weight).callOnClick()
            }
            dialog.show(childFragmentManager, "")
        }

        requireView().findViewById<MaterialButton>(R.id.input_weight).setOnClickListener {
            val dialog = WeightDialog()
            val bundle = Bundle()
            bundle.putDouble("weight", weight)
            dialog.arguments = bundle
            dialog.onDismissListener = {
                setWeight(dialog.weight)
            }
            dialog.show(childFragmentManager, "")
        }
    }

    /**
     * Does nothing while there is no view, for example when onFragmentSelected arrives before
     * onCreateView. UI work is sent back to Main because views may only be touched there.
     */
    fun updateData() {
        if (view != null) {
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                val isHeightImperial = PreferencesRepository.heightImperial
                val isWeightImperial = PreferencesRepository.weightImperial
                launch(Dispatchers.Main) {
                    try {
                        requireView().findViewById<MaterialButton>(R.id.input_height).text =
                            height.formatHeight(isHeightImperial)
                        requireView().findViewById<MaterialButton>(R.id.input_weight).text =
                            weight.formatWeight(isWeightImperial)

                        requireView().findViewById<ImageView>(R.id.picture_male).animateSelect(male)
                        requireView().findViewById<ImageView>(R.id.picture_female).animateSelect(!male)

                        // A non-numeric age throws into the catch below and skips the rest of the
                        // update. The height, weight and sex widgets above have already been
                        // refreshed by then.
                        val age =
                            requireView().findViewById<MaterialButton>(R.id.input_age).text.toString()
                                .toInt()

                        // A null BMI returns from the Main block only, so the category, graph and
                        // list keep their previous values.
                        val bmi = BmiData.calculateBmi(weight, height) ?: return@launch
                        val values = Data.getBMIValue(age, male)

                        // Kotlin's first throws if no entry's text contains "normal" in any letter
                        // case, so the data must always include such an entry.
                        val normal = values.first { it.text.contains("normal", true) }
                        requireView().findViewById<TextView>(R.id.normal_weight).text =
                            normal.getWeightRange(height, isWeightImperial)
                        requireView().findViewById<TextView>(R.id.label_value).text =
                            Utils.calculateOffset(normal, isWeightImperial, weight, height)
                        requireView().findViewById<TextView>(R.id.label_value).setTextColor(
                            Utils.calculateColor(
                                requireContext(), normal, weight, height
                            )
                        )

                        // An entry matches when bmi > minBMI and bmi <= maxBMI, and a null bound
                        // is open on that side. For example, with min 18.5 and max 25, a BMI of 25
                        // matches and a BMI of 18.5 does not. The first match in list order wins,
                        // and first throws if none match.
                        requireView().findViewById<TextView>(R.id.category_name).text =
                            values.first {
                                if (it.minBMI != null && bmi <= it.minBMI!!) return@first false
                                if (it.maxBMI != null && bmi > it.maxBMI!!) return@first false
                                return@first true
                            }.text

                        requireView().findViewById<CustomBmiView>(R.id.bmi_graph)
                            .setItems(values)
                        requireView().findViewById<CustomBmiView>(R.id.bmi_graph)
                            .setBmi(bmi.toFloat())

                        // The whole list is rebound because both the entries and the highlighted
                        // current BMI may have changed.
                        categoryAdapter.items = values
                        categoryAdapter.currentBmi = bmi
                        categoryAdapter.notifyDataSetChanged()
                    } catch (e: NumberFormatException) {
                        // age field holds no valid number; leave the display as it is
                    }
                }
            }
        }
    }

    /**
     * Refreshes whenever the host reports this fragment as selected, which picks up unit or value
     * changes made elsewhere in the meantime.
     */
    override fun onFragmentSelected() {
        super.onFragmentSelected()
        updateData()
    }

}
