package com.pelsanex.framework.ui

import androidx.fragment.app.Fragment

open class PelsaNexFragment : Fragment() {
    /**
     * Called by the hosting screen when this fragment's tab is shown.
     */
    open fun onFragmentSelected() {
    }
}
