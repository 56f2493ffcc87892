/*
 * Robolectric tests that drive the add-weight screen, the History tab of the main screen, and the
 * image picker, reading the results back through the shared weight store helpers. Each flow opens
 * AddNewWeight through the open helper, edits fields through type, and ends with save. After that,
 * the test waits on storedWeights, because the store catches up after the screen has already
 * finished. Weights are cleared before each test and premium is switched off after it. This keeps
 * the exact entry counts stable, and keeps the non-premium gating checks in the second test valid.
 */
package com.pelsanex.bmiweighttracker.ui

import com.pelsanex.bmiweighttracker.clearWeights
import com.pelsanex.bmiweighttracker.io
import com.pelsanex.bmiweighttracker.storedWeights
import com.pelsanex.bmiweighttracker.idle
import com.pelsanex.bmiweighttracker.waitFor
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import com.google.android.material.tabs.TabLayout
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.db.BmiDataRepository
import com.pelsanex.bmiweighttracker.data.model.BmiData
import com.pelsanex.bmiweighttracker.ui.activities.AddNewWeight
import com.pelsanex.bmiweighttracker.ui.activities.ImagePickerActivity
import com.pelsanex.bmiweighttracker.ui.inputDialog.DateAndTimePickerDialog
import com.pelsanex.bmiweighttracker.ui.main.MainActivity
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import java.io.File
import java.time.Duration
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RecordWeightTest {


    /**
     * Runs before each test so the store starts empty; the assertions below expect exact sizes
     * such as 1 and 2.
     */
    @Before
    fun clearEntries() = clearWeights()

    /**
     * Premium is reset after each test so a test that turns it on cannot unlock the gated note and
     * photo slots for a later test.
     */
    @After
    fun unpaid() = SubscriptionHelper.setPremiumForTest(false)

    /**
     * Runs the full create-start-resume setup, then polls until the date label is filled, taken
     * here as the entry having loaded. A null intent opens a new entry; an intent started from a
     * History row opens that stored entry.
     */
    private fun open(intent: Intent? = null): AddNewWeight {
        val a = Robolectric.buildActivity(AddNewWeight::class.java, intent).setup().get()
        waitFor("entry loaded") { a.findViewById<TextView>(R.id.pick_date).text.isNotEmpty() }
        return a
    }

    /**
     * Focus is requested before the text is set, so the screen sees the same focus move a user's
     * typing would cause; the typed weight is expected to survive later focus changes.
     */
    private fun Activity.type(id: Int, text: String) =
        findViewById<EditText>(id).run { requestFocus(); setText(text) }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Asserts the screen reported RESULT_OK and is finishing; the stored row is checked separately
     * with waitFor because it lands after this returns.
     */
    private fun Activity.save() {
        findViewById<View>(R.id.save).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        assertTrue(isFinishing)
    }

    /**
     * Robolectric removes the intent from its queue when read, so each call sees the next start;
     * null means nothing was started.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    @Test
    fun recordTwoThenEditAndDeleteFromHistory() {
        // First entry: yesterday through the date dialog, body fat 80 (clamped), skeletal fat
        // left empty, a note (the first one is free).
        val first = open()
        first.findViewById<View>(R.id.pick_date).performClick()
        // The dialog is a fragment whose view appears after posted work runs, so its picker can
        // only be reached once the view exists.
        waitFor("date dialog") { first.supportFragmentManager.fragments.any { it is DateAndTimePickerDialog && it.view != null } }
        val dialog = first.supportFragmentManager.fragments.filterIsInstance<DateAndTimePickerDialog>().first()
        // Advances the main looper 200 ms so work the dialog posts after showing runs before a
        // date is selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // Yesterday at 09:00 local time; the stored dateMillis must equal this exact instant, not
        // just the day.
        val yesterday = LocalDate.now().minusDays(1).toDateTimeAtStartOfDay().plusHours(9)
        dialog.requireView().findViewById<SingleDateAndTimePicker>(R.id.picker).selectDate(yesterday.toGregorianCalendar())
        dialog.requireView().findViewById<View>(R.id.next_button).performClick()
        idle()
        // The label is compared using the same BmiData.parserDateTime formatter, so this checks
        // the value rather than a fixed string.
        assertEquals(BmiData.parserDateTime.format(yesterday.toDate()), first.text(R.id.pick_date))
        // The extra fields below are typed into only after more options is opened.
        first.findViewById<View>(R.id.more_options_button).performClick()
        first.type(R.id.input_skeletal_fat, "")
        first.type(R.id.input_body_fat, "80")
        first.type(R.id.input_note, "Start")
        first.type(R.id.input_weight, "80.5")
        // The first note costs nothing, so typing it must not start SubscriptionActivity.
        assertNull(started(first))
        first.save()
        waitFor("first stored") { storedWeights().size == 1 }
        storedWeights().single().let {
            assertEquals(80.5, it.weight, 0.001)
            // Body fat typed as 80 is expected to be stored as 75.0, and the empty skeletal fat as
            // null rather than zero.
            assertEquals(75.0, it.bodyFat)
            assertNull(it.skeletalFat)
            assertEquals("Start", it.note)
            assertEquals(yesterday.millis, it.dateMillis)
        }

        // Second entry starts from the last weight; the typed weight holds after focus moves on.
        val second = open()
        // A new entry is prefilled with the last stored weight, 80.5.
        assertEquals("80.5", second.text(R.id.input_weight))
        second.type(R.id.input_weight, "79")
        second.type(R.id.input_body_fat, "24")
        second.save()
        waitFor("second stored") { storedWeights().size == 2 }
        // Sorted by weight because the store's order is not what is checked here.
        assertEquals(listOf(79.0 to 24.0, 80.5 to 75.0), storedWeights().map { it.weight to it.bodyFat }.sortedBy { it.first })

        // History: newest first, with the change against the entry before it.
        val mainScreen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainScreen.get()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        // Tab index 2 holds the fragment tagged "tab2", the History list.
        tabs.getTabAt(2)!!.select()
        val list = main.supportFragmentManager.findFragmentByTag("tab2")!!.requireView()
            .findViewById<RecyclerView>(R.id.recycler_view)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        fun rowText(i: Int, id: Int) = row(i).findViewById<TextView>(id).text.toString()
        // Both counts are awaited because findViewHolderForAdapterPosition returns null until a
        // row is laid out, which would fail the !! in row.
        waitFor("two rows") { list.adapter!!.itemCount == 2 && list.childCount == 2 }
        assertEquals("79.0kg", rowText(0, R.id.history_weight))
        // The newest row shows its change from the previous entry: 79.0 − 80.5 = −1.5 kg.
        assertEquals("-1.5kg", rowText(0, R.id.weight_change))
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.no_note).visibility)
        assertEquals("80.5kg", rowText(1, R.id.history_weight))
        assertEquals("Start", rowText(1, R.id.note_view))

        // Edit the older one from its row.
        row(1).findViewById<View>(R.id.tracking_card).performClick()
        // Tapping a row starts the edit screen for a result with request code 10.
        val editIntent = shadowOf(main).nextStartedActivityForResult
        assertEquals(10, editIntent.requestCode)
        // The main screen is paused and stopped while the edit screen is in front; restarting it
        // later exercises the refresh on return.
        mainScreen.pause().stop()
        val edit = open(editIntent.intent)
        assertEquals("80.5", edit.text(R.id.input_weight))
        assertEquals("75.0", edit.text(R.id.input_body_fat))
        assertEquals("Start", edit.text(R.id.input_note))
        edit.type(R.id.input_weight, "81")
        edit.save()
        waitFor("edit stored") { storedWeights().map { it.weight }.sorted() == listOf(79.0, 81.0) }
        mainScreen.restart().resume()
        waitFor("edit shown") { rowText(1, R.id.history_weight) == "81.0kg" }
        // After the older entry becomes 81.0, the newer row's change is 79.0 − 81.0 = −2.0 kg.
        assertEquals("-2.0kg", rowText(0, R.id.weight_change))

        // Delete the newer one: gone from History, kept as deleted for sync.
        row(0).findViewById<View>(R.id.tracking_card).performClick()
        val deleteIntent = shadowOf(main).nextStartedActivityForResult.intent
        // The stored row id travels in the "id" extra; it is kept to find the row among deleted
        // records below.
        val id = deleteIntent.getIntExtra("id", 0)
        mainScreen.pause().stop()
        val del = open(deleteIntent)
        del.findViewById<View>(R.id.delete).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(del.isFinishing)
        waitFor("deleted") { storedWeights().map { it.weight } == listOf(81.0) }
        // storedWeights no longer lists it, yet the row remains in allBmiDataWithDeleted with its
        // deleted flag set.
        assertTrue(io { BmiDataRepository.allBmiDataWithDeleted }.single { it.id == id }.deleted)
        // Back on History (delete reports cancelled): the row is gone without another tab.
        mainScreen.restart().resume()
        // Item count drops first; the remaining row is then awaited until rebound to the 81.0
        // entry.
        waitFor("one row") { list.adapter!!.itemCount == 1 }
        waitFor("row rebound") { rowText(0, R.id.history_weight) == "81.0kg" }
    }

    @Test
    fun secondNoteAndPhotoSlotsTwoToFourNeedPremium() {
        // One entry already carries a note, so the note typed next is the second one, which needs
        // premium.
        BmiDataRepository.upsert(BmiData(weight = 70.0, note = "first"))
        waitFor("noted entry stored") { storedWeights().size == 1 }
        val a = open()
        a.type(R.id.input_note, "second")
        // Without premium, typing the note starts SubscriptionActivity and the field is emptied
        // again.
        assertEquals(SubscriptionActivity::class.java.name, started(a))
        assertEquals("", a.text(R.id.input_note))

        val slots = a.findViewById<RecyclerView>(R.id.recycler_view)
        // Adapter position 1 is the second photo slot, gated like the note.
        slots.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(SubscriptionActivity::class.java.name, started(a))

        // Slot 1 is free: it goes on to the picker, and the picked image lands in slot 1.
        shadowOf(a.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        slots.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertNull(started(a))
        // The first item of the source choice dialog maps to picker option 0, asserted next.
        shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(ImagePickerActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(0, pick.intent.getIntExtra("image_picker_option", -1))
        val file = File(a.cacheDir, "photo.jpg")
        // A small 9×16 JPEG stands in for the picked photo.
        file.outputStream().use { Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result carries the file Uri under "path"; it fills image1Base64 only, leaving
        // image2Base64 null.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("path", Uri.fromFile(file)))
        assertNotNull(a.bmiData.image1Base64)
        assertNull(a.bmiData.image2Base64)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun galleryPhotoIsCroppedToTheAskedRatio_backingOutCancels() {
        // Launches the picker with option 1 and a locked 9:16 ratio. It asserts that a gallery
        // pick intent was sent, feeds back the given result, and requires the picker to finish.
        fun pick(result: Int, data: Intent?): ImagePickerActivity {
            val intent = Intent(Intent.ACTION_MAIN).setClassName("com.pelsanex.bmiweighttracker", ImagePickerActivity::class.java.name)
                .putExtra("image_picker_option", 1).putExtra("lock_aspect_ratio", true)
                .putExtra("aspect_ratio_x", 9).putExtra("aspect_ratio_Y", 16)
            val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, intent).setup().get()
            val gallery = shadowOf(picker).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, gallery.intent.action)
            shadowOf(picker).receiveResult(gallery.intent, result, data)
            assertTrue(picker.isFinishing)
            return picker
        }
        val source = File.createTempFile("gallery", ".png")
        // The gallery image is a 100×100 PNG in a temp file.
        source.outputStream().use { Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val picked = shadowOf(pick(Activity.RESULT_OK, Intent().setData(Uri.fromFile(source))))
        assertEquals(Activity.RESULT_OK, picked.resultCode)
        val path = picked.resultIntent.getParcelableExtra<Uri>("path")!!
        val bytes = File(path.path!!).readBytes()
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // Cropping 100×100 to 9:16 keeps the full height of 100 and a width of 100 × 9 / 16 =
        // 56.25, stored as 56.
        assertEquals(56 to 100, bitmap.width to bitmap.height)
        // Backing out of the gallery returns RESULT_CANCELED from the picker.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick(Activity.RESULT_CANCELED, null)).resultCode)
    }
}
