/*
 * Lets a value be chosen either by scrolling a NumberPicker or by typing it, by stacking an
 * EditText over the picker in the same ConstraintLayout cell and switching which one is shown. A
 * tap on the picker reveals the field and opens the keyboard. A keyboard-visibility listener then
 * keeps the two views in step: it copies the picker value into the field when the keyboard opens
 * and parses the typed text back into the picker when it closes. The value property reads from
 * whichever view is currently active.
 */
package com.pelsanex.bmiweighttracker.ui.view

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.pelsanex.bmiweighttracker.R
import com.pelsanex.framework.utils.Utils
import com.shawnlin.numberpicker.NumberPicker

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

class EditableNumberPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Must be read before the recycle call in init; any later use of it is invalid.
     */
    private val typedArray: TypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.NumberPicker, 0, 0)
    private val numberPicker: NumberPicker
    private val editText: EditText

    init {
        // The picker gets the same attrs as this layout, so its XML attributes apply to it.
        numberPicker = NumberPicker(context, attrs).apply {
            // Generated ids let the ConstraintSet below refer to both children.
            id = generateViewId()
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            minimumWidth = Utils.toPx(90f, context).toInt()
            this@EditableNumberPicker.addView(this)
        }

        editText = EditText(context).apply {
            id = generateViewId()
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                1.1f * typedArray.getDimensionPixelSize(27, textSize.toInt()))
            setSelectAllOnFocus(true)
            typeface = numberPicker.typeface
            background = null
            inputType = InputType.TYPE_CLASS_NUMBER
            includeFontPadding = false
            setPadding(0, 0, 0, 0)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            minimumWidth = Utils.toPx(90f, context).toInt()
            imeOptions = EditorInfo.IME_ACTION_NEXT
            gravity = Gravity.CENTER
            // Starts hidden; only the click listener or the keyboard listener reveals it.
            visibility = View.GONE
            this@EditableNumberPicker.addView(this)
        }
        typedArray.recycle()

        numberPicker.setOnClickListener {
            numberPicker.visibility = View.INVISIBLE
            editText.visibility = View.VISIBLE
            editText.setText(numberPicker.value.toString())
            Utils.showKeyboard(editText, context)
        }

        // Cloned after both children are added. Every edge of both children is tied to the parent,
        // so they overlap and fill the layout.
        val set = ConstraintSet()
        set.clone(this)
        set.connect(editText.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        set.connect(editText.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        set.connect(numberPicker.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        set.connect(numberPicker.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        set.connect(editText.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(editText.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        set.connect(numberPicker.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(numberPicker.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        set.applyTo(this)
        editText.requestLayout()
        numberPicker.requestLayout()
        // Requires an Activity context, since the cast throws otherwise. Every instance registers
        // its own listener, so any keyboard opening switches all instances to the text field, but
        // only the focused one selects its text.
        KeyboardVisibilityEvent.setEventListener(context as Activity,
            object : KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                    if (isOpen) {
                        numberPicker.visibility = View.INVISIBLE
                        editText.visibility = View.VISIBLE
                        editText.setText(numberPicker.value.toString())
                        if (editText.hasFocus()) {
                            editText.selectAll()
                        }
                    } else {
                        numberPicker.visibility = View.VISIBLE
                        editText.visibility = View.GONE
                        // Text that is empty or not an integer keeps the picker's previous value.
                        val value = editText.text.toString().toIntOrNull()
                        if (value != null) {
                            numberPicker.value = value
                        }
                    }
                }
            })
    }

    /**
     * Makes the keyboard show Done instead of Next, for the last field of a form.
     */
    fun setLast() {
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
    }

    var value: Int
        get() {
            // While editing, returns the typed number, so a read made before the keyboard closes
            // still sees it; unparsable text falls back to the picker.
            return if (editText.visibility == View.VISIBLE) {
                editText.text.toString().toIntOrNull() ?: numberPicker.value
            } else {
                numberPicker.value
            }
        }
        set(value) {
            // Only updates the picker; a visible text field keeps its old text.
            numberPicker.value = value
        }
}
