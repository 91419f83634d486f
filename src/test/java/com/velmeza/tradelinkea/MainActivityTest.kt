/*
 * Exercises MainActivity under Robolectric with a fresh python backend per test, started in
 * startBackend and closed in stopBackend. Each test seeds licence preferences and accessibility or
 * overlay state as needed, then calls launch. It reads views, Robolectric's queues of started and
 * stopped services and activities, toasts and dialogs. idle advances only simulated looper time,
 * while waitFor sleeps in real time so answers from network threads can arrive. The update test
 * restarts the backend with its own data file and serves an APK from an in-process HttpServer.
 */
package com.velmeza.tradelinkea

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sun.net.httpserver.HttpServer
import com.velmeza.tradelinkea.api.ApiService
import com.velmeza.tradelinkea.services.FloatingIconService
import com.velmeza.tradelinkea.services.SignalListenerService
import com.velmeza.tradelinkea.utils.UpdateCheckResult
import com.velmeza.tradelinkea.utils.VersionManager
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * lateinit var because the update test swaps in a backend started with another data file, and
     * stopBackend closes whichever one is current then.
     */
    private lateinit var backend: StandIn

    @Before
    fun startBackend() {
        backend = StandIns.start("backend/server.py", "backend_url")
    }

    @After
    fun stopBackend() = backend.close()

    // Stored as LicenseValidator stores a key the licence server accepted (the stand-in accepts none).
    private fun seedLicence(requiresSubscription: Boolean) {
        // All three values go to "license_prefs": the key list, the active key and the details
        // under license_details_ plus the key. commit writes synchronously, so they are stored
        // before launch.
        val key = "SCALPER-X-0001"
        // subscriptionActive is always false here, so requiresSubscription alone decides the case.
        // With true, the test below expects a warning card and a disabled start button.
        val details = JSONObject().put("requiresSubscription", requiresSubscription)
            .put("subscriptionActive", false).put("expiryDate", "")
            .put("productName", "Scalper X").put("apiCode", "SCALPER-X")
        app.getSharedPreferences("license_prefs", Context.MODE_PRIVATE).edit()
            .putString("license_keys", JSONArray(listOf(key)).toString())
            .putString("active_license_key", key)
            .putString("license_details_$key", details.toString())
            .commit()
    }

    /**
     * The overlay flag is set in every call. With accessibility false the method returns before
     * touching the enabled-services list, leaving it as it was.
     */
    private fun enableGates(accessibility: Boolean, overlay: Boolean) {
        ShadowSettings.setCanDrawOverlays(overlay)
        if (!accessibility) return
        val info = AccessibilityServiceInfo()
        // setComponentName is reached through reflection because it is not part of the public SDK
        // surface.
        ReflectionHelpers.callInstanceMethod<Any>(info, "setComponentName",
            ClassParameter.from(ComponentName::class.java, ComponentName(app, TradingAccessibilityService::class.java)))
        val manager = app.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Afterwards the enabled list holds exactly one entry, whose component is
        // TradingAccessibilityService in this app's package.
        shadowOf(manager).setEnabledAccessibilityServiceList(listOf(info))
    }

    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // 600 ms of simulated looper time lets delayed work posted during start-up run before any
        // assertion.
        idle(600)
        // The accessibility prompt of the first start, if any, is not what these tests look at.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        // Each nextStartedActivity call removes one intent, so the loop empties the queue. Later
        // assertions then see only intents caused by the test's own clicks.
        return activity
    }

    /**
     * idleFor moves the paused main looper's clock forward and runs the tasks that fall due; no
     * wall time passes.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Polls in real time, for up to 10 s, because background threads need wall time to answer.
     * Each round sleeps 20 ms and then runs whatever they posted to the main looper.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun MainActivity.view(id: Int): View = findViewById(id)
    private fun MainActivity.startText() = findViewById<TextView>(R.id.btnStartText).text.toString()

    @Test
    fun withoutLicenceShowsTheNoLicenceState() {
        val activity = launch()
        assertEquals(View.VISIBLE, activity.view(R.id.no_license_container).visibility)
        assertEquals(View.GONE, activity.view(R.id.header_card).visibility)
        assertEquals(View.GONE, activity.view(R.id.action_buttons_container).visibility)
    }

    @Test
    fun licenceNeedingASubscriptionWarnsAndRefusesToStart() {
        seedLicence(requiresSubscription = true)
        enableGates(accessibility = true, overlay = true)
        val activity = launch()
        assertEquals("Scalper X", activity.findViewById<TextView>(R.id.product_name_header).text.toString())
        assertEquals(View.GONE, activity.view(R.id.no_license_container).visibility)
        assertEquals(View.VISIBLE, activity.view(R.id.subscription_warning_card).visibility)
        assertFalse(activity.view(R.id.start_button).isEnabled)

        // performClick calls the click listener even on a disabled view. This exercises the
        // activity's own refusal: a dialog appears and no service is started.
        activity.view(R.id.start_button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("requires an active app subscription"))
        assertNull(shadowOf(activity).nextStartedService)
    }

    @Test
    fun startWithTheGatesMetStartsBothServicesAndTurnsToStop() {
        seedLicence(requiresSubscription = false)
        enableGates(accessibility = true, overlay = true)
        val activity = launch()
        assertEquals("START", activity.startText())

        activity.view(R.id.start_button).performClick()
        // Services pop in the order they were started: the signal listener first, then the
        // floating icon on the second call.
        val listener = shadowOf(activity).nextStartedService
        assertEquals(SignalListenerService::class.java.name, listener.component!!.className)
        assertEquals("SCALPER-X", listener.getStringExtra("API_CODE"))
        assertEquals("SCALPER-X-0001", listener.getStringExtra("LICENSE_KEY"))
        assertEquals("Scalper X", listener.getStringExtra("PRODUCT_NAME"))
        assertEquals(FloatingIconService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)

        // What the system would now list as running.
        val manager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The label is not expected to change on the click itself. After 1600 ms of looper time it
        // should reflect this list of running services.
        shadowOf(manager).setServices(listOf(SignalListenerService::class.java, FloatingIconService::class.java).map {
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, it) }
        })
        idle(1600)
        assertEquals("STOP", activity.startText())

        activity.view(R.id.start_button).performClick()
        // Stops are expected in the same order as the starts: the listener first, then the icon.
        assertEquals(SignalListenerService::class.java.name, shadowOf(activity).nextStoppedService.component!!.className)
        assertEquals(FloatingIconService::class.java.name, shadowOf(activity).nextStoppedService.component!!.className)
    }

    @Test
    fun eachUnmetGateIsReported() {
        seedLicence(requiresSubscription = false)
        // Only the accessibility gate is unmet, so the toast and the settings intent must name
        // that gate alone.
        enableGates(accessibility = false, overlay = true)
        var activity = launch()
        activity.view(R.id.start_button).performClick()
        assertEquals("Please enable accessibility service for this app", ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertNull(shadowOf(activity).nextStartedService)

        // The second launch in the same test inverts the gates: accessibility is now listed and
        // overlay permission is denied.
        enableGates(accessibility = true, overlay = false)
        activity = launch()
        activity.view(R.id.start_button).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Draw on Top"))
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        assertNull(shadowOf(activity).nextStartedService)
        // Nothing was started, so the label stays START.
        assertEquals("START", activity.startText())
    }

    @Test
    fun entriesOpenTheirScreens() {
        seedLicence(requiresSubscription = false)
        val activity = launch()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // The delete button is clicked, while the other ids are selected through the navigation
        // view, which fires its listener. After each step the single started intent is popped, so
        // opened follows the order of this list.
        val opened = listOf(R.id.nav_help, R.id.nav_profile, R.id.nav_metatrader, R.id.delete_button).map {
            if (it == R.id.delete_button) activity.view(it).performClick() else nav.selectedItemId = it
            shadowOf(activity).nextStartedActivity
        }
        assertEquals(listOf(HelpActivity::class.java, ProfileActivity::class.java, MetaTraderActivity::class.java,
            ManageLicensesActivity::class.java).map { it.name }, opened.map { it.component!!.className })
        // After the three selections the navigation view must report home as selected again.
        assertEquals(R.id.nav_home, nav.selectedItemId)

        // back from deleting the licence there, home drops it
        app.getSharedPreferences("license_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        // The preferences are cleared first and then RESULT_OK is delivered for the
        // ManageLicensesActivity intent. receiveResult needs the very intent the activity started,
        // which is why opened.last() is passed.
        shadowOf(activity).receiveResult(opened.last(), Activity.RESULT_OK, null)
        idle(100)
        assertEquals(View.VISIBLE, activity.view(R.id.no_license_container).visibility)
    }

    @Test
    fun anAvailableUpdateShowsTheDialogSkipIsRememberedAndUpdateReachesTheInstaller() {
        // The update flow stores its download under app.cacheDir, which differs in this test from
        // the one FileProvider last resolved.
        StandIns.forgetFileProviderRoots()
        // An installed build older than the version the backend publishes.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
            @Suppress("DEPRECATION")
            versionCode = 0
            longVersionCode = 0
        }
        // The published version points at an APK served here.
        val apk = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The declared length of 4 matches the four bytes written, and the last assertion reads
        // those bytes back.
        apk.createContext("/update.apk") { it.sendResponseHeaders(200, 4); it.responseBody.use { body -> body.write("APK!".toByteArray()) } }
        apk.start()
        // The backend's data file is copied with only app_version.downloadUrl rewritten to point
        // at the local APK server.
        val data = JSONObject(File("stubs/backend/data.json").readText())
        data.getJSONObject("app_version").put("downloadUrl", "http://127.0.0.1:${apk.address.port}/update.apk")
        val dataFile = File("target/update-data.json").apply { writeText(data.toString()) }
        backend.close()
        // The empty string fills the path parameter so the data file travels as an extra script
        // argument. start writes "backend_url" again with the new port.
        backend = StandIns.start("backend/server.py", "backend_url", "", dataFile.absolutePath)
        try {
            val activity = launch()
            // The update check answers from another thread, so real-time waiting is needed before
            // the dialog exists.
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("Version 1.0 is available"))
            // The negative button skips this version. The two checkForUpdates calls below then
            // show that the skip is remembered until clearSkippedVersion is called.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(dialog.isShowing)

            val again = runBlocking { VersionManager(app).checkForUpdates(ApiService.create(app), true) }
            assertEquals(UpdateCheckResult.NoUpdateNeeded, again)
            VersionManager(app).clearSkippedVersion()
            val cleared = runBlocking { VersionManager(app).checkForUpdates(ApiService.create(app), true) }
            assertTrue(cleared is UpdateCheckResult.UpdateAvailable)

            // Update without leave to install unknown apps: the APK is still fetched and handed to
            // the installer, which asks for that leave itself.
            shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
            activity.manualCheckForUpdates()
            // getLatestDialog still returns the dismissed first dialog, so the wait requires a
            // different instance that is showing.
            waitFor { ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog()?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            var installer: Intent? = null
            // The intent is assigned inside the condition because nextStartedActivity removes it
            // from the queue.
            waitFor { installer = shadowOf(activity).nextStartedActivity; installer != null }
            assertEquals(Intent.ACTION_VIEW, installer!!.action)
            assertEquals("application/vnd.android.package-archive", installer!!.type)
            assertEquals("APK!", File(app.cacheDir, "update.apk").readText())
        } finally {
            // stop(0) shuts the APK server down at once. It sits in finally so it runs even when
            // an assertion fails, while the backend is left to stopBackend.
            apk.stop(0)
        }
    }
}
