/*
 * Picks a gender on a two-tab switch, with Female at index 0 and Male at index 1, and dims one of
 * two images to match. The male property holds the state: its setter updates the images and the
 * tab, and the tab listener writes back to it. The starting value comes from the "male" argument,
 * or else from PreferencesRepository. onSave stores it only when the "save" argument is true.
 */
package com.pelsanex.bmiweighttracker.ui.inputDialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GenderDialog : InputDialog(R.layout.view_choose_gender) {
    var male = false
        set(value) {
            field = value
            requireView().findViewById<ImageView>(R.id.male_image).alpha = if (field) 1f else 0.5f
            requireView().findViewById<ImageView>(R.id.female_image).alpha = if (field) 0.5f else 1f
            // Selecting the tab that is already selected only reaches onTabReselected, which does
            // nothing, so the setter and the listener do not loop.
            requireView().findViewById<TabLayout>(R.id.gender_switch).selectTab(requireView().findViewById<TabLayout>(R.id.gender_switch).getTabAt(if (male) 1 else 0))
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
        // Must follow setupUi, because before the tabs are added getTabAt has no tab to return.
        male = true
        updateData()
    }

    private fun setupUi() {
        requireView().findViewById<TabLayout>(R.id.gender_switch).addTab(
            requireView().findViewById<TabLayout>(R.id.gender_switch).newTab().setText("Female")
        )
        requireView().findViewById<TabLayout>(R.id.gender_switch).addTab(
            requireView().findViewById<TabLayout>(R.id.gender_switch).newTab().setText("Male")
        )
        requireView().findViewById<TabLayout>(R.id.gender_switch).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                male = requireView().findViewById<TabLayout>(R.id.gender_switch).selectedTabPosition == 1
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })
    }

    private fun updateData() {
        if (arguments?.containsKey("male") == true) {
            male = requireArguments().getBoolean("male")
        } else {
            launch(Dispatchers.IO) {
                // A missing stored value counts as male. The setter runs back on Main because it
                // touches views.
                val storedMale = PreferencesRepository.male ?: true
                launch(Dispatchers.Main) {
                    male = storedMale
                }
            }
        }
    }

    override fun onSave() {
        super.onSave()
        if (arguments?.getBoolean("save", false) == true) {
            PreferencesRepository.male = male
        }
    }

}
