/*
 * Routes an incoming intent whose data string ends in "stepcounter" through a permission request
 * and then on to MainActivity. onCreate and onNewIntent both hand their intent to parseIntent, so
 * a fresh launch and a re-delivered intent take the same path. Which permissions are requested
 * depends on the API level, and below P nothing is requested.
 */
package com.pelsanex.bmiweighttracker.stepcounter

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelsanex.bmiweighttracker.ui.main.MainActivity
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.extension.permissionsBuilder

class StepActionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        parseIntent(intent)
    }

    private fun parseIntent(intent: Intent?) {
        // Any other intent, including one with no data, is ignored and the activity is left open.
        if (intent?.dataString?.endsWith("stepcounter") == true) {
            // ACTIVITY_RECOGNITION is a runtime permission only from Q on, so it joins the request
            // only on Q and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissionsBuilder(
                    Manifest.permission.ACTIVITY_RECOGNITION,
                    Manifest.permission.FOREGROUND_SERVICE,
                ).build().apply {
                    addListener {
                        if (it.allGranted()) {
                            startActivity(Intent(this@StepActionActivity, MainActivity::class.java))
                        }
                        // Finishes whether or not the permissions were granted. MainActivity opens
                        // only when every requested permission was granted.
                        finish()
                    }
                }.send()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                permissionsBuilder(
                    Manifest.permission.FOREGROUND_SERVICE,
                ).build().apply {
                    addListener {
                        if (it.allGranted()) {
                            startActivity(Intent(this@StepActionActivity, MainActivity::class.java))
                        }
                        finish()
                    }
                }.send()
            } else {
                startActivity(Intent(this@StepActionActivity, MainActivity::class.java))
                finish()
            }
        }
    }
}
