package com.velmeza.tradelinkea

import android.os.Looper
import android.provider.Settings
import android.view.View
import com.velmeza.tradelinkea.utils.CredentialsManager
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

    private fun splashTarget(): android.content.Intent {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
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
        CredentialsManager(RuntimeEnvironment.getApplication()).setLoggedIn(true)
        val next = splashTarget()
        assertEquals(ManageLicensesActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("FROM_SPLASH", false))
    }

    @Test
    fun overlayGateGoesHomeOnceGranted() {
        ShadowSettings.setCanDrawOverlays(false)
        val controller = Robolectric.buildActivity(PermissionActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<View>(R.id.btnAllowDrawOnTop).performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        assertFalse(activity.isFinishing)

        ShadowSettings.setCanDrawOverlays(true)
        controller.pause().resume()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
