/*
 * Keeps the user on a permission screen until the system "display over other apps" permission is
 * granted, then opens MainActivity. onCreate first asks the companion check, which reads the live
 * permission state and also rewrites a saved flag whenever the two differ; if the permission is
 * granted, it forwards at once. Otherwise the button opens the system overlay settings page for
 * this package. Both the settings result and every onResume re-check the live state. When it is
 * granted, the flag is stored as true, MainActivity is started and this activity finishes.
 */
package com.velmeza.tradelinkea

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

class PermissionActivity : AppCompatActivity() {

    private lateinit var sharedPreferences: SharedPreferences

    companion object {
        private const val PREFS_NAME = "AppPermissionsPrefs"
        private const val KEY_OVERLAY_PERMISSION_GRANTED = "overlay_permission_granted"

        // Returns the actual overlay permission state and syncs the saved flag with it
        fun isOverlayPermissionGranted(context: Context): Boolean {
            // The stored flag is only a cache and the live Settings.canDrawOverlays value always
            // wins; e.g. saved true but revoked in settings rewrites the flag to false and returns
            // false.
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val savedStatus = prefs.getBoolean(KEY_OVERLAY_PERMISSION_GRANTED, false)
            val actualGranted = Settings.canDrawOverlays(context)
            if (savedStatus != actualGranted) {
                prefs.edit().putBoolean(KEY_OVERLAY_PERMISSION_GRANTED, actualGranted).apply()
            }
            return actualGranted
        }

        /**
         * Writes with apply(), which commits in the background, so readers relying on the flag may
         * briefly see the old value.
         */
        fun saveOverlayPermissionStatus(context: Context, isGranted: Boolean) {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.edit().putBoolean(KEY_OVERLAY_PERMISSION_GRANTED, isGranted).apply()
        }
    }

    /**
     * Matched in onActivityResult to recognise the return from the settings screen.
     */
    private val OVERLAY_PERMISSION_REQUEST_CODE = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)

        // If granted already, skip this screen entirely
        if (isOverlayPermissionGranted(this)) {
            proceedToMainActivity()
            // Returning before setContentView means no layout is inflated and no back handler is
            // registered on this path.
            return
        }

        setContentView(R.layout.activity_permission)

        val btnAllowDrawOnTop = findViewById<Button>(R.id.btnAllowDrawOnTop)
        btnAllowDrawOnTop.setOnClickListener {
            requestOverlayPermissionOnly()
        }

        // Prevent back navigation until permission is granted
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Toast.makeText(
                    this@PermissionActivity,
                    "Please grant 'Draw on Top' permission to continue",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    private fun requestOverlayPermissionOnly() {
        if (!Settings.canDrawOverlays(this)) {
            // The package: URI opens the settings page for this app directly instead of the list
            // of all apps.
            startActivityForResult(
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                ),
                OVERLAY_PERMISSION_REQUEST_CODE
            )
        } else {
            // Reached when the permission was granted after the screen was shown but before the
            // tap.
            savePermissionAndProceed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is ignored; the outcome is read from the live permission state instead.
        if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
            checkOverlayPermissionAndProceed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate, so when the permission is missing the "required" toast
        // appears as soon as the screen opens.
        checkOverlayPermissionAndProceed()
    }

    private fun checkOverlayPermissionAndProceed() {
        if (Settings.canDrawOverlays(this)) {
            savePermissionAndProceed()
        } else {
            Toast.makeText(
                this,
                "'Draw on Top' permission is required",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun savePermissionAndProceed() {
        saveOverlayPermissionStatus(this, true)
        proceedToMainActivity()
    }

    private fun proceedToMainActivity() {
        // finish() drops this screen from the back stack, so pressing back in MainActivity does
        // not return here.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
