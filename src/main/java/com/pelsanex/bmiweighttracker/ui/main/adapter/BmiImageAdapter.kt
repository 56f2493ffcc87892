/*
 * Shows four fixed photo slots for one BmiData record, in order front, back, left and right, each
 * bound to one of its four Base64 image fields. A filled slot decodes its string into a bitmap,
 * opens it full screen on tap, and has a delete button that clears the field on bmiData itself and
 * rebinds the slot. An empty slot sends a non-premium user to the subscription screen for every
 * slot but the first; otherwise it checks storage permission and offers camera or gallery. The
 * picker activity is started for a result with the slot index as request code, so the result can
 * be matched to its slot.
 */
package com.pelsanex.bmiweighttracker.ui.main.adapter

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelsanex.bmiweighttracker.R
import com.pelsanex.bmiweighttracker.data.model.BmiData
import com.pelsanex.bmiweighttracker.ui.activities.ImagePickerActivity
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import com.google.android.material.textview.MaterialTextView

/**
 * bmiData is public and mutable; delete clicks change its image fields in place rather than on a
 * copy.
 */
class BmiImageAdapter(
        private var activity: Activity,
        var bmiData: BmiData
) :
        RecyclerView.Adapter<BmiImageAdapter.BmiImageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BmiImageViewHolder {
        val v = LayoutInflater.from(activity).inflate(R.layout.item_bmi_image, parent, false)
        return BmiImageViewHolder(v)
    }

    /**
     * Both branches below set the visibility of the lock, delete and label views and replace the
     * item click listener, so a recycled holder does not keep another slot's state for those
     * views.
     */
    override fun onBindViewHolder(holder: BmiImageViewHolder, position: Int) {
        // getItemCount is 4, so only positions 0 to 3 reach this code.
        val positionName = when (position) {
            0 -> "Front"
            1 -> "Back"
            2 -> "Left side"
            3 -> "Right side"
            else -> "Right side"
        }

        holder.itemView.findViewById<MaterialTextView>(R.id.label_image_content).text =
                positionName

        // Slot 0 is free; other slots without premium get a lock icon instead of a camera. The
        // icon is set even for filled slots, where the filled branch then hides it.
        if (!SubscriptionHelper.hasPremium() && position != 0) {
            holder.itemView.findViewById<ImageView>(R.id.lock).setBackgroundResource(R.drawable.ic_lock)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.lock).setBackgroundResource(R.drawable.ic_camera)
        }

        val base64 = when (position) {
            0 -> bmiData.image1Base64
            1 -> bmiData.image2Base64
            2 -> bmiData.image3Base64
            3 -> bmiData.image4Base64
            else -> {
                null
            }
        }

        base64?.let {
            // Base64.decode throws IllegalArgumentException on malformed input, and
            // decodeByteArray returns null when the bytes are not a decodable image.
            val decodedBytes = Base64.decode(it, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
            holder.itemView.findViewById<ImageView>(R.id.bmi_image).setImageBitmap(bitmap)
            // position is captured at bind time; slots never move, so it still names the right
            // field when the click arrives.
            holder.itemView.findViewById<ImageView>(R.id.delete).setOnClickListener {
                when (position) {
                    0 -> bmiData.image1Base64 = null
                    1 -> bmiData.image2Base64 = null
                    2 -> bmiData.image3Base64 = null
                    3 -> bmiData.image4Base64 = null
                }
                // Rebinding now finds a null string and takes the empty branch, showing the lock
                // and label again and hiding the delete button.
                notifyItemChanged(position)
            }

            holder.itemView.findViewById<ImageView>(R.id.delete).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.lock).visibility = View.GONE

            holder.itemView.findViewById<MaterialTextView>(R.id.label_image_content).visibility =
                    View.GONE

            // The bitmap decoded during binding is reused for the full-screen view, so tapping
            // does not decode again.
            holder.itemView.setOnClickListener {
                val imageDialog = Dialog(activity)
                imageDialog.setContentView(R.layout.dialog_image_layout)
                imageDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // A transparent background plus match-parent size makes the dialog cover the whole
                // window.
                imageDialog.window!!.setLayout(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                )

                imageDialog.findViewById<ImageView>(R.id.image_view).setImageBitmap(bitmap)
                imageDialog.findViewById<ImageView>(R.id.close).setOnClickListener {
                    imageDialog.dismiss()
                }

                imageDialog.show()
            }

        } ?: run {
            holder.itemView.findViewById<ImageView>(R.id.lock).visibility = View.VISIBLE

            holder.itemView.findViewById<MaterialTextView>(R.id.label_image_content).visibility =
                    View.VISIBLE

            holder.itemView.findViewById<ImageView>(R.id.delete).visibility = View.GONE

            holder.itemView.setOnClickListener {
                // Same rule as the icon: slot 0 is always open, the others require premium.
                if (position != 0 && !SubscriptionHelper.hasPremium()) {
                    activity.startActivity(
                            Intent(
                                    activity,
                                    SubscriptionActivity::class.java
                            )
                    )

                } else {
                    //check mandatory permission in Android Mashmellow and above
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Runtime permissions exist only from API 23 (M); below that the
                        // install-time grant is enough.
                        if (activity.checkSelfPermission(
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                ) !=
                                PackageManager.PERMISSION_GRANTED
                        ) {
                            //permission not enabled, request for it
                            activity.requestPermissions(
                                    arrayOf(Manifest
                                            .permission
                                            .READ_EXTERNAL_STORAGE),
                                    3
                            )
                            // The picker is not shown on this click, so after granting the user
                            // has to tap the slot again; the result of the request arrives at the
                            // activity's permission callback with request code 3.
                            return@setOnClickListener
                        }
                    }

                    // Either choice starts ImagePickerActivity with this slot's position as
                    // request code.
                    ImagePickerActivity.showImagePickerOptions(
                            activity,
                            object : ImagePickerActivity.PickerOptionListener {
                                override fun onTakeCameraSelected() {
                                    launchCameraIntent(position)
                                }

                                override fun onChooseGallerySelected() {
                                    launchGalleryIntent(position)
                                }
                            })
                }
            }
        }
    }

    /**
     * Picker option 0 selects the camera path, with the resulting bitmap limited to 720 by 1280.
     */
    private fun launchCameraIntent(requestCode: Int) {
        val intent = Intent(activity, ImagePickerActivity::class.java)
        intent.putExtra(
                "image_picker_option",
                0
        )

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true)
        intent.putExtra("max_width", 720)
        intent.putExtra("max_height", 1280)

        // The result goes back to the activity's onActivityResult, keyed by requestCode, which is
        // the slot index 0 to 3.
        ActivityCompat.startActivityForResult(
                activity,
                intent,
                requestCode,
                null
        )
    }

    /**
     * Picker option 1 selects the gallery path, with the crop ratio locked to 9:16.
     */
    private fun launchGalleryIntent(requestCode: Int) {
        val intent = Intent(activity, ImagePickerActivity::class.java)
        intent.putExtra(
                "image_picker_option",
                1
        )

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 9)
        intent.putExtra("aspect_ratio_Y", 16)

        ActivityCompat.startActivityForResult(
                activity,
                intent,
                requestCode,
                null
        )
    }

    /**
     * Fixed at four, one per body side and image field, no matter how many images are set.
     */
    override fun getItemCount(): Int {
        return 4
    }

    /**
     * Holds no view references; onBindViewHolder looks up every view again with findViewById on
     * each bind.
     */
    inner class BmiImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
