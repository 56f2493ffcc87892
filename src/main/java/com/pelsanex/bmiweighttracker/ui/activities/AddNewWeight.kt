/*
 * Shows a screen that creates or edits one weight entry. onCreate sets a canceled result, wires
 * the listeners, then updateData loads the unit preference and the entry on the IO dispatcher and
 * fills the views on Main. The weight is held in the display unit in weight, kept in step between
 * the text field and the ruler, and converted to kg only when saving, where bmiData is upserted
 * and RESULT_OK is set. Images picked elsewhere come back through onActivityResult as base64 JPEG,
 * and note input is blocked for non-premium users once another entry already has a note.
 */
package com.pelsanex.bmiweighttracker.ui.activities

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.db.BmiDataRepository
import com.pelsanex.bmiweighttracker.data.db.PreferencesRepository
import com.pelsanex.bmiweighttracker.data.model.BmiData
import com.pelsanex.bmiweighttracker.ui.base.ScopedAppCompatActivity
import com.pelsanex.bmiweighttracker.ui.inputDialog.DateAndTimePickerDialog
import com.pelsanex.bmiweighttracker.ui.main.adapter.BmiImageAdapter
import com.pelsanex.bmiweighttracker.ui.view.RulerView
import com.pelsanex.bmiweighttracker.utils.kgToLb
import com.pelsanex.bmiweighttracker.utils.lbToKg
import com.pelsanex.bmiweighttracker.utils.Utils.formatToDecimals
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

import java.io.ByteArrayOutputStream
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AddNewWeight : ScopedAppCompatActivity() {

    /**
     * True means weight is shown and edited in lb. It is read from preferences in updateData, so
     * it is false until that coroutine runs.
     */
    var weightImperial = false
    private var heightImperial = false
    /**
     * Held in the display unit, not always kg. The default 70.0 is replaced when updateData calls
     * setWeight.
     */
    private var weight: Double = 70.0
    fun setWeight(newValue: Double) {

        // The stored weight is in the current display unit, kg or lb, and is clamped to 1–300. For
        // example, 350 is stored and shown as 300.0.
        weight = newValue.coerceIn(1.0, 300.0)

        // Setting the text fires the weight TextWatcher, but that watcher acts only while the
        // field has focus.
        findViewById<EditText>(R.id.input_weight).setText(weight.formatToDecimals(1))
    }

    /**
     * Starts as a blank entry and is replaced in updateData. The adapter built in setupUI keeps
     * this first instance until updateData hands it the loaded one.
     */
    var bmiData: BmiData = BmiData()

    /**
     * Assigned at the end of setupUI, which runs before updateData's Main block uses it.
     */
    lateinit var bmiImageAdapter: BmiImageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_weight)

        // Back, the cancel button and delete all leave this result, so the caller sees RESULT_OK
        // only after save.
        setResult(RESULT_CANCELED)
        // setupUI must run first because updateData's Main block uses bmiImageAdapter and the
        // more-options click listener.
        setupUI()
        updateData()
    }

    private fun setupUI() {

        SubscriptionHelper.premiumStatus.observe(this) { isPremium ->
            bmiImageAdapter.notifyDataSetChanged()
        }
        findViewById<EditText>(R.id.input_weight).let { editText ->
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable) {
                    // Only typing pushes a value to the ruler and to the weight (clamped as
                    // setWeight clamps it). When the ruler calls setWeight, the field is
                    // unfocused, so setText does not scroll the ruler back and loop.
                    if (findViewById<EditText>(R.id.input_weight).hasFocus()) {
                        p0.toString().toFloatOrNull()?.let {
                            findViewById<RulerView>(R.id.ruler_weight_view).scrollToValue(it)
                            weight = it.toDouble().coerceIn(1.0, 300.0)
                        }
                    }
                }

                override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {}
            })
            editText.setSelectAllOnFocus(true)
            editText.imeOptions = EditorInfo.IME_ACTION_DONE
        }

        // A ruler move goes through setWeight, so the value is clamped and the field text is
        // rewritten to one decimal.
        findViewById<RulerView>(R.id.ruler_weight_view).setOnValueChangedListener {
            setWeight(it.toDouble())
        }

        // Clamps body fat to 1–75 when the field loses focus. For example, 80 becomes 75.0, and
        // empty or unparseable text becomes null with an empty field.
        findViewById<EditText>(R.id.input_body_fat).setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                val newValue = findViewById<EditText>(R.id.input_body_fat).text.toString().toDoubleOrNull()
                bmiData.bodyFat = newValue?.coerceIn(1.0, 75.0)
                findViewById<EditText>(R.id.input_body_fat).setText(bmiData.bodyFat?.formatToDecimals(1) ?: "")
            }
        }

        // Same focus-loss rule for skeletal fat: clamped to 1–75, or null with empty text if
        // unparseable.
        findViewById<EditText>(R.id.input_skeletal_fat).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val newValue = findViewById<EditText>(R.id.input_skeletal_fat).text.toString().toDoubleOrNull()
                bmiData.skeletalFat = newValue?.coerceIn(1.0, 75.0)
                findViewById<EditText>(R.id.input_skeletal_fat).setText(bmiData.skeletalFat?.formatToDecimals(1) ?: "")
            }
        }

        // Same focus-loss rule for visceral fat: clamped to 1–75, or null with empty text if
        // unparseable.
        findViewById<EditText>(R.id.input_visceral_fat).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val newValue = findViewById<EditText>(R.id.input_visceral_fat).text.toString().toDoubleOrNull()
                bmiData.visceralFat = newValue?.coerceIn(1.0, 75.0)
                findViewById<EditText>(R.id.input_visceral_fat).setText(bmiData.visceralFat?.formatToDecimals(1) ?: "")
            }
        }

        findViewById<MaterialButton>(R.id.pick_date).setOnClickListener {
            val dateAndTimePickerDialog = DateAndTimePickerDialog()
            val bundle = Bundle()
            // The dialog receives the current date as its "date" argument. On dismiss its date is
            // copied back into bmiData and the button label is reformatted.
            bundle.putSerializable("date", bmiData.date)
            dateAndTimePickerDialog.arguments = bundle
            dateAndTimePickerDialog.onDismissListener = {
                bmiData.date = dateAndTimePickerDialog.date
                findViewById<MaterialButton>(R.id.pick_date).text =
                    BmiData.parserDateTime.format(dateAndTimePickerDialog.date.toDate())
            }
            dateAndTimePickerDialog.show(supportFragmentManager, "")
        }

        findViewById<MaterialButton>(R.id.cancel).setOnClickListener {
            onBackPressed()
        }

        findViewById<MaterialButton>(R.id.save).setOnClickListener {

            // If the weight field is still focused, the typed value is applied through setWeight,
            // so it is clamped and the text shows the stored value.
            if (findViewById<EditText>(R.id.input_weight).hasFocus()) {
                findViewById<EditText>(R.id.input_weight).text.toString().toDoubleOrNull()
                    ?.let { setWeight(it) }
            }

            // Asks the ruler for focus. If it takes focus, a focused fat field loses focus and its
            // listener writes the clamped value into bmiData before the entry is saved.
            findViewById<RulerView>(R.id.ruler_weight_view).requestFocus()

            // bmiData.weight is always stored in kg, so a value shown in lb is converted with
            // lbToKg.
            bmiData.weight = if (weightImperial) weight.lbToKg() else weight

            findViewById<EditText>(R.id.input_note).text.toString().trim().let {
                // A note that is blank after trimming is stored as null, not as an empty string.
                bmiData.note = if (it.isBlank()) null else it
            }

            BmiDataRepository.upsert(bmiData);
            setResult(RESULT_OK)
            finish()
        }


        // Asks for confirmation before deleting. finish is then called without RESULT_OK, so the
        // caller still receives RESULT_CANCELED.
        findViewById<ImageView>(R.id.delete).setOnClickListener {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setMessage("Are you sure you want to delete?")
            builder.setPositiveButton("Yes, delete") { _, _ ->
                BmiDataRepository.delete(bmiData)
                finish()
            }
            builder.setNegativeButton("Cancel") { dialog, _ -> }
            builder.setCancelable(true)
            builder.create().show()
        }

        findViewById<ConstraintLayout>(R.id.more_options_button).setOnClickListener {

            // Toggles the optional fields. The arrow is rotated to 270 when collapsed and to 0
            // when expanded.
            if (findViewById<ConstraintLayout>(R.id.more_options_layout).visibility == View.VISIBLE) {
                findViewById<ConstraintLayout>(R.id.more_options_layout).visibility = View.GONE
                findViewById<ImageView>(R.id.image_more_options).rotation = 270f
            } else {
                findViewById<ConstraintLayout>(R.id.more_options_layout).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.image_more_options).rotation = 0f
            }
        }

        // Four columns, one per image slot in bmiData.
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            GridLayoutManager(this, 4)

        this.bmiImageAdapter = BmiImageAdapter(this, bmiData);
        findViewById<RecyclerView>(R.id.recycler_view).adapter = bmiImageAdapter

        bmiImageAdapter.notifyDataSetChanged()
    }

    /**
     * The request code picks the slot: 0–3 map to image1–image4. Any other code is encoded but not
     * stored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            // Assumes a non-null Intent whenever the result is RESULT_OK. Only an extra named
            // "path" holding a Uri is handled.
            if (data!!.hasExtra("path")) {
                val path: Uri? = data.getParcelableExtra("path")

                try {
                    val imageBitmap =
                        MediaStore.Images.Media.getBitmap(
                            this.contentResolver,
                            path
                        );
                    val stream = ByteArrayOutputStream()
                    // Compresses at JPEG quality 100. Base64.DEFAULT inserts line breaks into the
                    // stored text.
                    imageBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    val base64 =
                        Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)

                    when (requestCode) {
                        0 -> bmiData.image1Base64 = base64
                        1 -> bmiData.image2Base64 = base64
                        2 -> bmiData.image3Base64 = base64
                        3 -> bmiData.image4Base64 = base64
                    }
                    // Only IOException is caught, so other failures from loading the image
                    // propagate.
                    bmiImageAdapter.notifyDataSetChanged()
                } catch (e: IOException) {
                    e.printStackTrace();
                }
            }
        }
    }

    private fun updateData() {
        // Reads the preferences and the repository off the main thread. All view work is posted
        // back with launch(Dispatchers.Main).
        launch(Dispatchers.IO) {
            weightImperial = PreferencesRepository.weightImperial
            heightImperial = PreferencesRepository.heightImperial

            // The presence of an "id" extra means editing an existing entry. Without it, a new
            // entry is created.
            val isEdit = intent.hasExtra("id");

            if (isEdit) {
                val bmiId = intent.getIntExtra("id", 0)
                // If no entry has that id, the activity finishes and nothing more is loaded.
                bmiData = BmiDataRepository.getBmiData(bmiId) ?: return@launch finish()
            } else {
                // A new entry starts with the last entry's weight, or 70.0 kg if there is none.
                bmiData = BmiData(weight = BmiDataRepository.lastBmiData?.weight ?: 70.0)
            }

            val bmiDataList = BmiDataRepository.allBmiData

            // Counts notes on other entries only, so editing an entry that already has a note does
            // not by itself lock the field.
            val notes = bmiDataList.filter { !it.note.isNullOrBlank() && it.id != bmiData.id }

            // Locks note input only when another entry has a note and the user is not premium.
            if (notes.isNotEmpty() && !SubscriptionHelper.hasPremium()) {
                launch(Dispatchers.Main) { disableNoteInput() }
            }

            launch(Dispatchers.Main) {
                findViewById<MaterialButton>(R.id.pick_date).text = bmiData.formattedDateTime
                findViewById<MaterialTextView>(R.id.weight_type).text =
                    "Weight" + (if (weightImperial) "(lb)" else "(kg)")

                // The ruler gets the weight in the display unit via getWeight(weightImperial).
                findViewById<RulerView>(R.id.ruler_weight_view).scrollToValue(
                    bmiData.getWeight(
                        weightImperial
                    ).toFloat()
                )
                // An id of 0 marks an unsaved entry, which has nothing to delete.
                findViewById<ImageView>(R.id.delete).visibility =
                    if (bmiData.id == 0) View.GONE else View.VISIBLE

                // Converts the stored kg value for display when imperial. The field is unfocused
                // here, so the TextWatcher does not scroll the ruler again.
                setWeight(if (weightImperial) bmiData.weight.kgToLb() else bmiData.weight)

                findViewById<EditText>(R.id.input_body_fat).setText(bmiData.bodyFat?.formatToDecimals(1) ?: "")
                findViewById<EditText>(R.id.input_skeletal_fat).setText(bmiData.skeletalFat?.formatToDecimals(1) ?: "")
                findViewById<EditText>(R.id.input_visceral_fat).setText(bmiData.visceralFat?.formatToDecimals(1) ?: "")

                // callOnClick toggles the section, so this expands it only if it is collapsed at
                // this point.
                if (bmiData.skeletalFat != null || bmiData.visceralFat != null)
                    findViewById<ConstraintLayout>(R.id.more_options_button).callOnClick()

                bmiData.note?.let {
                    findViewById<EditText>(R.id.input_note).setText(it)
                }

                // Points the adapter at the loaded entry so image slots read and write the same
                // object that is saved.
                bmiImageAdapter.bmiData = bmiData

                bmiImageAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Blocks typing a note: any change clears the field and opens the subscription screen.
     */
    private fun disableNoteInput() {
        findViewById<EditText>(R.id.input_note).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // The watcher is removed before clearing the field so that setText does not fire
                // it again, then re-added.
                findViewById<EditText>(R.id.input_note).removeTextChangedListener(this)

                findViewById<EditText>(R.id.input_note).setText("")

                val intent =
                    Intent(this@AddNewWeight, SubscriptionActivity::class.java)
                startActivity(intent)

                findViewById<EditText>(R.id.input_note).addTextChangedListener(this)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // The hint tells the user why typed text disappears.
        findViewById<EditText>(R.id.input_note).hint = "Upgrade to premium to store notes."
    }
}
