/*
 * Checks the backend for a newer app version, offers it in a dialog, and can download the APK and
 * start its install. checkForUpdates throttles unforced checks by the stored time of the last
 * successful answer. It also filters out versions that are not newer than the installed one or
 * that the user skipped. Its UpdateAvailable result carries what showUpdateDialog needs, and the
 * dialog's Skip button stores the version that later checks compare against. downloadAndInstallApk
 * fetches on the IO dispatcher and starts the installer back on the main thread; openPlayStore
 * opens the store listing instead.
 */
package com.velmeza.tradelinkea.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.velmeza.tradelinkea.api.ApiService
import com.velmeza.tradelinkea.api.VersionResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * App update check against the backend's published version. Needs an Activity context for the
 * dialog. A skipped version is not offered again until clearSkippedVersion; an automatic check
 * asks the backend at most once per CHECK_INTERVAL_MS, a forced one always.
 */
class VersionManager(private val context: Context) {

    private val TAG = "VersionManager"

    companion object {
        private const val PREFS_NAME = "app_version"
        private const val KEY_SKIPPED_VERSION = "skipped_version"
        private const val KEY_LAST_CHECK = "last_check_time"
        /**
         * One day: an unforced check within a day of the last successful one returns
         * NoUpdateNeeded without a request. For example, a last check at 10:00 and a call at 18:00
         * give 8 h, which is below 24 h.
         */
        private const val CHECK_INTERVAL_MS = 24 * 60 * 60 * 1000L
        private const val APK_FILE_NAME = "update.apk"
    }

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Main-thread scope with its own Job, used by downloadAndInstallApk so that its Toasts and
     * startActivity run on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    private fun currentVersionCode(): Long {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode
        else @Suppress("DEPRECATION") info.versionCode.toLong()
    }

    suspend fun checkForUpdates(apiService: ApiService, forceCheck: Boolean): UpdateCheckResult {
        val now = System.currentTimeMillis()
        // With no stored time the default 0 makes the difference huge, so the first check always
        // goes to the backend.
        if (!forceCheck && now - prefs.getLong(KEY_LAST_CHECK, 0) < CHECK_INTERVAL_MS) {
            return UpdateCheckResult.NoUpdateNeeded
        }
        // execute() blocks, so the request and its parsing run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                val response = apiService.getAppVersion().execute()
                val versionInfo = response.body()
                if (!response.isSuccessful || versionInfo == null) {
                    return@withContext UpdateCheckResult.Error("HTTP ${response.code()}")
                }
                // Recorded only after a successful answer, so a failed check is retried on the
                // next unforced call.
                prefs.edit().putLong(KEY_LAST_CHECK, now).apply()
                val skipped = prefs.getInt(KEY_SKIPPED_VERSION, -1)
                when {
                    // Equal codes count as up to date: installed 12 and published 12 give
                    // NoUpdateNeeded, while published 13 moves on to the skip test.
                    versionInfo.versionCode <= currentVersionCode() -> UpdateCheckResult.NoUpdateNeeded
                    // A forced update is offered even when the user skipped that version.
                    versionInfo.versionCode == skipped && !versionInfo.forceUpdate -> UpdateCheckResult.NoUpdateNeeded
                    else -> UpdateCheckResult.UpdateAvailable(versionInfo)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Version check failed", e)
                UpdateCheckResult.Error(e.message)
            }
        }
    }

    // A forced update has neither skip nor later, and the dialog cannot be dismissed.
    fun showUpdateDialog(
        versionInfo: VersionResponse,
        onUpdate: () -> Unit,
        onSkip: () -> Unit,
        onLater: () -> Unit
    ) {
        // Blank or missing notes add nothing; otherwise they follow the version line after an
        // empty line.
        val notes = versionInfo.releaseNotes?.takeIf { it.isNotBlank() }?.let { "\n\n$it" } ?: ""
        val builder = AlertDialog.Builder(context)
            .setTitle("Update Available")
            .setMessage("Version ${versionInfo.versionName} is available.$notes")
            .setCancelable(!versionInfo.forceUpdate)
            .setPositiveButton("Update") { _, _ -> onUpdate() }
        if (!versionInfo.forceUpdate) {
            builder.setNegativeButton("Skip") { _, _ ->
                prefs.edit().putInt(KEY_SKIPPED_VERSION, versionInfo.versionCode).apply()
                onSkip()
            }
            builder.setNeutralButton("Later") { _, _ -> onLater() }
        }
        builder.show()
    }

    fun clearSkippedVersion() {
        prefs.edit().remove(KEY_SKIPPED_VERSION).apply()
    }

    // Downloads the APK into the cache and hands it to the package installer through the
    // FileProvider. Without the install permission the installer asks the user for it.
    fun downloadAndInstallApk(url: String) {
        Toast.makeText(context, "Downloading update...", Toast.LENGTH_SHORT).show()
        scope.launch {
            val apk = withContext(Dispatchers.IO) {
                try {
                    // A fixed name in the cache directory, so each download overwrites the
                    // previous APK.
                    val file = File(context.cacheDir, APK_FILE_NAME)
                    OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                        if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
                        file.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
                    }
                    file
                } catch (e: Exception) {
                    Log.e(TAG, "Update download failed", e)
                    null
                }
            }
            // A failed download ends here with a Toast, before any installer is started.
            if (apk == null) {
                Toast.makeText(context, "Update download failed", Toast.LENGTH_LONG).show()
                return@launch
            }
            // getUriForFile needs a FileProvider declared with this authority whose paths cover
            // the cache directory, and throws IllegalArgumentException otherwise.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", apk)
            context.startActivity(Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // The read grant lets the installer open the content URI; NEW_TASK allows starting
                // from a context that is not an Activity.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }

    fun openPlayStore() {
        try {
            // The market: scheme needs a store app; without one, ActivityNotFoundException leads
            // to the web listing instead.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}"))
            )
        }
    }
}
