package com.pelsanex.bmiweighttracker.ui.base

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * A BottomSheetDialogFragment that is a CoroutineScope: coroutines launched in it run on the main
 * thread unless told otherwise, and are cancelled when the dialog is destroyed.
 */
abstract class ScopedBottomSheetDialogFragment : BottomSheetDialogFragment(), CoroutineScope by MainScope() {
    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
