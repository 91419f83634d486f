/*
 * Checks, under Robolectric, where the launch screen sends the user and how the licence screen
 * hands over to the overlay-permission gate and then to home. splashTarget builds SplashActivity,
 * moves the main-looper clock two seconds so its delayed navigation runs, and returns the intent
 * it started. The tests then read that intent's component and extras. The third test seeds the
 * signed-in flag, an account and an active licence in shared preferences, and switches the overlay
 * permission off. It then walks the gate through the tap, the settings request and the grant. The
 * permission state is flipped through ShadowSettings, so the order of those calls decides which
 * branch each step sees.
 */
package com.velmeza.tradelinkea

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.velmeza.tradelinkea.utils.CredentialsManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

/** The launcher and the overlay gate. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Fails the calling test unless the splash has finished itself after two seconds of looper
     * time, then returns the next activity intent the splash started.
     */
    private fun splashTarget(): android.content.Intent {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // idleFor moves the main-looper clock, so runnables posted with a delay of up to two
        // seconds run; a shorter wait would leave the splash unfinished and fail the assertion
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(controller.get().isFinishing)
        return shadowOf(controller.get()).nextStartedActivity
    }

    @Test
    fun signedOutStartGoesToLogin() {
        assertEquals(LoginActivity::class.java.name, splashTarget().component!!.className)
    }

    @Test
    fun signedInStartGoesToTheLicenceScreenFromSplash() {
        // Only the logged-in flag is set and no licence is stored, yet the splash goes to the
        // licence screen rather than to login.
        CredentialsManager(RuntimeEnvironment.getApplication()).setLoggedIn(true)
        val next = splashTarget()
        assertEquals(ManageLicensesActivity::class.java.name, next.component!!.className)
        // The third test passes this same intent to ManageLicensesActivity, so FROM_SPLASH is set
        // there as on a real start.
        assertTrue(next.getBooleanExtra("FROM_SPLASH", false))
    }

    @Test
    fun licenceScreenGoesHomeThroughTheOverlayGate() {
        val app = RuntimeEnvironment.getApplication()
        val credentials = CredentialsManager(app)
        credentials.setLoggedIn(true)
        credentials.saveCredentials("MT5", "Demo-Server", "12345678", "secret")
        // A stored, active licence, as LicenseValidator keeps one the server accepted.
        app.getSharedPreferences("license_prefs", Context.MODE_PRIVATE).edit()
            .putString("license_keys", JSONArray(listOf("ABCD1234EFGH5678")).toString())
            .putString("license_details_ABCD1234EFGH5678", JSONObject().put("requiresSubscription", false)
                .put("subscriptionActive", false).put("expiryDate", "2099-12-31").put("productName", "Gold Scalper").toString())
            .putString("active_license_key", "ABCD1234EFGH5678").commit()
        // With drawing over other apps denied, the licence screen has to route through
        // PermissionActivity instead of going straight home.
        ShadowSettings.setCanDrawOverlays(false)

        val licences = Robolectric.buildActivity(ManageLicensesActivity::class.java, splashTarget()).setup().get()
        // Runs the posted work that lets the licence screen accept the seeded active key and start
        // the gate.
        shadowOf(Looper.getMainLooper()).idle()
        val toGate = shadowOf(licences).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, toGate.component!!.className)
        // The flags must equal NEW_TASK plus CLEAR_TASK exactly, which clears the task so back
        // cannot return to the licence screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, toGate.flags)
        assertTrue(licences.isFinishing)

        val controller = Robolectric.buildActivity(PermissionActivity::class.java, toGate).setup()
        val gate = controller.get()
        // The tap must open the system overlay settings page, and the gate must stay open while
        // the user is away.
        gate.findViewById<View>(R.id.btnAllowDrawOnTop).performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(gate).nextStartedActivity.action)
        assertFalse(gate.isFinishing)

        ShadowSettings.setCanDrawOverlays(true)
        // Pausing and resuming imitates coming back from settings; the gate's resume check now
        // sees the grant, starts MainActivity and finishes.
        controller.pause().resume()
        assertEquals(MainActivity::class.java.name, shadowOf(gate).nextStartedActivity.component!!.className)
        assertTrue(gate.isFinishing)

        // Once granted, the gate passes straight on.
        val again = Robolectric.buildActivity(PermissionActivity::class.java, toGate).setup().get()
        // A new gate built after the grant goes home during setup, with no tap.
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }
}
