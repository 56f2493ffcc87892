package com.pelsanex.framework.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row of sort controls, one per label. Choosing a control sorts by it in ascending order;
 * choosing the selected one again flips the order. Either way the listener gets the control's
 * index and whether the order is ascending.
 */
class SortView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var labels: List<String> = emptyList()
    private var controls: List<TextView> = emptyList()
    private var selected = -1
    private var ascending = true
    private var listener: ((Int, Boolean) -> Unit)? = null

    init {
        orientation = HORIZONTAL
    }

    fun setSorts(labels: List<String>, styleRes: Int) {
        removeAllViews()
        this.labels = labels
        selected = -1
        controls = labels.mapIndexed { index, label ->
            TextView(context, null, 0, styleRes).apply {
                text = label
                gravity = Gravity.CENTER
                setOnClickListener { choose(index) }
                this@SortView.addView(this, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
        }
    }

    fun setOnSortChangedListener(listener: (sortNum: Int, isAscending: Boolean) -> Unit) {
        this.listener = listener
    }

    private fun choose(index: Int) {
        ascending = if (index == selected) !ascending else true
        selected = index
        controls.forEachIndexed { i, control ->
            control.isSelected = i == selected
            control.text = if (i == selected) labels[i] + if (ascending) " ▲" else " ▼" else labels[i]
        }
        listener?.invoke(selected, ascending)
    }
}
