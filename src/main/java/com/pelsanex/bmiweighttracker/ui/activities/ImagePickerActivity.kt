/*
 * Launches the camera or the gallery as soon as it is created, turns the returned photo into a
 * bitmap, fits it to the caller's extras and writes it to the cache before finishing with the
 * file's Uri. The request code carries the choice from the launch to onActivityResult, and
 * cameraUri carries the camera's target entry across recreation, so the result can still be read
 * after the activity was rebuilt. Every failing step, whether the picker is missing, the result is
 * not OK, or decoding or writing fails, ends in cancel().
 */
package com.pelsanex.bmiweighttracker.ui.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.IOException

/**
 * Picks one photo, from the camera ("image_picker_option" 0) or the gallery (1), fits it to the
 * size or aspect ratio asked for in the extras, stores it as a JPEG in the cache and returns its
 * Uri as the "path" extra. Nothing picked: RESULT_CANCELED.
 */
class ImagePickerActivity : AppCompatActivity() {

    /**
     * Callbacks for the two items of showImagePickerOptions, so a caller can pick the source
     * before starting this activity.
     */
    interface PickerOptionListener {
        fun onTakeCameraSelected()
        fun onChooseGallerySelected()
    }

    companion object {
        /**
         * The request codes have the same numbers as the image_picker_option values, and
         * onActivityResult tells camera from gallery by them.
         */
        private const val REQUEST_IMAGE_CAPTURE = 0
        private const val REQUEST_GALLERY_IMAGE = 1

        /** Asks the user for the source of the photo. */
        fun showImagePickerOptions(context: Context, listener: PickerOptionListener) {
            // Item index 0 is the camera and 1 the gallery, the same order as the
            // image_picker_option values read in onCreate.
            AlertDialog.Builder(context)
                .setTitle("Set a photo")
                .setItems(arrayOf("Take a picture", "Choose from gallery")) { _, which ->
                    when (which) {
                        0 -> listener.onTakeCameraSelected()
                        1 -> listener.onChooseGallerySelected()
                    }
                }
                .show()
        }
    }

    /**
     * The MediaStore entry the camera writes into; it is null when the insert failed or no camera
     * request was made.
     */
    private var cameraUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before the early return, so a result that arrives after recreation still finds
        // the camera's entry.
        cameraUri = savedInstanceState?.getParcelable("camera_uri")
        // After recreation the picker was already started, so starting it again would open a
        // second one; the activity only waits for the result.
        if (savedInstanceState != null) return
        when (intent.getIntExtra("image_picker_option", -1)) {
            0 -> takeCameraImage()
            1 -> chooseImageFromGallery()
            else -> cancel()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Kept so a result delivered to a recreated activity can still be matched with its photo.
        outState.putParcelable("camera_uri", cameraUri)
    }

    private fun takeCameraImage() {
        // The camera app writes the full-size photo into a new MediaStore entry.
        cameraUri = contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply {
                // The millisecond time makes each new entry's name different.
                put(MediaStore.Images.Media.DISPLAY_NAME, "weight_${System.currentTimeMillis()}.jpg")
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            }
        )
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Without a Uri no EXTRA_OUTPUT is set, and the camera falls back to returning only a
        // thumbnail.
        cameraUri?.let { intent.putExtra(MediaStore.EXTRA_OUTPUT, it) }
        startPicker(intent, REQUEST_IMAGE_CAPTURE)
    }

    private fun chooseImageFromGallery() {
        startPicker(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY_IMAGE)
    }

    /**
     * Routes both sources through one place, so a device without a matching app ends with
     * RESULT_CANCELED instead of an open, empty activity.
     */
    private fun startPicker(intent: Intent, requestCode: Int) {
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: android.content.ActivityNotFoundException) {
            cancel()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera leaves the inserted entry empty, which is why it is removed here
        // before returning.
        if (resultCode != Activity.RESULT_OK) {
            // An unused MediaStore entry for the camera is removed again.
            if (requestCode == REQUEST_IMAGE_CAPTURE) cameraUri?.let { contentResolver.delete(it, null, null) }
            cancel()
            return
        }
        val source: Bitmap? = try {
            when (requestCode) {
                // If the camera entry cannot be decoded, decode gives null and the thumbnail in
                // data is tried instead.
                REQUEST_IMAGE_CAPTURE -> cameraUri?.let { decode(it) }
                    // Without EXTRA_OUTPUT the camera returns a thumbnail in "data".
                    ?: data?.getParcelableExtra("data")
                // The gallery gives the chosen image's Uri as the result's data.
                REQUEST_GALLERY_IMAGE -> data?.data?.let { decode(it) }
                else -> null
            }
        } catch (e: IOException) {
            null
        }
        // Covers no Uri, an undecodable stream and an IOException, which all end as null.
        if (source == null) {
            cancel()
            return
        }
        val fitted = fitToExtras(source)
        // Each pick gets its own file name from the current time, so earlier results are not
        // overwritten.
        val file = File(cacheDir, "picked_${System.currentTimeMillis()}.jpg")
        try {
            // JPEG at quality 90. The use block closes the stream even when compress throws.
            file.outputStream().use { fitted.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: IOException) {
            cancel()
            return
        }
        // The file Uri goes back as a Parcelable under "path".
        setResult(Activity.RESULT_OK, Intent().putExtra("path", Uri.fromFile(file)))
        finish()
    }

    private fun decode(uri: Uri): Bitmap? =
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }

    /**
     * "lock_aspect_ratio" crops the centre to aspect_ratio_x : aspect_ratio_Y;
     * "set_bitmap_max_width_height" scales down to fit max_width × max_height.
     */
    private fun fitToExtras(source: Bitmap): Bitmap {
        var bitmap = source
        if (intent.getBooleanExtra("lock_aspect_ratio", false)) {
            // Both ratio parts are forced to at least 1, so a zero or missing extra cannot cause a
            // division by zero.
            val ratioX = intent.getIntExtra("aspect_ratio_x", 1).coerceAtLeast(1)
            val ratioY = intent.getIntExtra("aspect_ratio_Y", 1).coerceAtLeast(1)
            // The widest centre crop with the wanted ratio. For 4000 × 3000 at 1 : 1, width is
            // min(4000, 3000) = 3000 and height is min(3000, 4000) = 3000, so the crop starts at x
            // = 500, y = 0. For 3000 × 4000 at 16 : 9, the crop is 3000 × 1687 (integer division)
            // and starts at y = 1156.
            val width = minOf(bitmap.width, bitmap.height * ratioX / ratioY).coerceAtLeast(1)
            val height = minOf(bitmap.height, bitmap.width * ratioY / ratioX).coerceAtLeast(1)
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
        }
        if (intent.getBooleanExtra("set_bitmap_max_width_height", false)) {
            // A missing limit defaults to the current size, so that side sets no limit.
            val maxWidth = intent.getIntExtra("max_width", bitmap.width)
            val maxHeight = intent.getIntExtra("max_height", bitmap.height)
            // One factor for both sides keeps the aspect ratio. For 3000 × 3000 with a 1000 × 800
            // limit, the factor is min(0.333, 0.267) = 0.267, which gives 800 × 800.
            val scale = minOf(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
            // A factor of 1 or more would enlarge the image, so the image is only ever scaled
            // down.
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    (bitmap.width * scale).toInt().coerceAtLeast(1),
                    (bitmap.height * scale).toInt().coerceAtLeast(1),
                    true
                )
            }
        }
        return bitmap
    }

    /**
     * Used for every failure path, so the caller always gets a result code before the activity
     * closes.
     */
    private fun cancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
