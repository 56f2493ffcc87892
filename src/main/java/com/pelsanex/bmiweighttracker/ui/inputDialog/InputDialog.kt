/*
 * Base bottom sheet that places a subclass layout, given by viewId, inside a shared shell with
 * back and next buttons. Subclasses fill the inner layout and override onSave. Next runs onSave,
 * dismisses, and then calls onDismissListener.
 */
package com.pelsanex.bmiweighttracker.ui.inputDialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.ui.base.ScopedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

abstract class InputDialog(private val viewId: Int) : ScopedBottomSheetDialogFragment() {

    /**
     * This is invoked only after the next button saves; back or any other dismissal skips it.
     */
    var onDismissListener: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclass views exist only after this line, so overrides must call super first.
        LayoutInflater.from(requireContext()).inflate(viewId, requireView().findViewById<LinearLayout>(R.id.inner_layout), true)
        requireView().findViewById<MaterialButton>(R.id.back_button).setOnClickListener { dismiss() }
        requireView().findViewById<MaterialButton>(R.id.next_button).setOnClickListener {
            onSave()
            dismiss()
            onDismissListener?.invoke()
        }
    }

    open fun onSave() { }
}
