/*
 * Lists stored weight entries newest first and opens the add-entry screen from a button.
 * onViewCreated builds the adapter and loads data; updateData reruns when the preferences listener
 * fires and when the fragment is selected. Each refresh reads data on an IO coroutine, then on the
 * main thread sets the unit flag, swaps the adapter list and dispatches a DiffUtil result keyed by
 * id.
 */
package com.pelsanex.bmiweighttracker.ui.main.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.db.BmiDataRepository
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import com.pelsanex.bmiweighttracker.ui.activities.AddNewWeight
import com.pelsanex.bmiweighttracker.ui.main.adapter.HistoryAdapter
import com.pelsanex.framework.ui.PelsaNexFragment
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HistoryFragment : PelsaNexFragment() {
    /**
     * Assigned in setupUI, which onViewCreated runs before the first updateData reads it.
     */
    lateinit var historyAdapter: HistoryAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = inflater.inflate(R.layout.fragment_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        updateData()
        PreferencesRepository.registerListener(viewLifecycleOwner) { updateData() }
    }

    private fun setupUI() {
        requireView().findViewById<MaterialButton>(R.id.add_day).setOnClickListener {
            requireActivity().run {
                val intent = Intent(context, AddNewWeight::class.java)
                intent.putExtra("showCalendar", true)
                // Started from the host activity, so the result for request code 10 goes to the
                // activity, not this fragment.
                startActivityForResult(intent, 10)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = HistoryAdapter(requireActivity())
            historyAdapter = adapter as HistoryAdapter
        }
    }

    override fun onFragmentSelected() {
        super.onFragmentSelected()
        updateData()
    }

    fun updateData() {
        // viewLifecycleOwner throws without a view, so refreshes before creation or after
        // destruction do nothing.
        view ?: return
        // Both this and the nested main-thread coroutine are cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val weightImperial = PreferencesRepository.weightImperial
            val newItems = BmiDataRepository.allBmiData.sortedByDescending { it.date }
            launch(Dispatchers.Main) {
                requireView().findViewById<RecyclerView>(R.id.recycler_view).run {
                    historyAdapter.weightImperial = weightImperial
                    // Computed before items is replaced, because the callback reads the adapter's
                    // current list as the old one.
                    val diff = DiffUtil.calculateDiff(
                        object : DiffUtil.Callback() {
                            override fun getOldListSize() = historyAdapter.items.size
                            override fun getNewListSize() = newItems.size
                            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                                historyAdapter.items[oldItemPosition].id == newItems[newItemPosition].id
                            // Always false, so every row with a kept id is rebound and picks up a
                            // unit change; old ids [3,1] and new [4,3,1] give one insert and two
                            // changes.
                            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = false
                        }
                    )
                    historyAdapter.items = newItems
                    diff.dispatchUpdatesTo(historyAdapter)
                }
            }
        }
    }
}
