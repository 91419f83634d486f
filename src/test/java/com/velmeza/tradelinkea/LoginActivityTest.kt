/*
 * Drives LoginActivity under Robolectric against a python backend that StandIns.start launches on
 * a free local port and records as "backend_url" in the app settings. Each test types credentials
 * through logIn and then pumps the main looper with StandIns.await until the asynchronous answer
 * appears as a started activity or a toast. It then checks the outgoing intent, whether the
 * activity is finishing and what CredentialsManager reports as saved.
 */
package com.velmeza.tradelinkea

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.velmeza.tradelinkea.utils.CredentialsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /**
     * Property initializers run in declaration order, so the backend is up and its URL setting
     * written before the activity is built on the next line.
     */
    private val backend = StandIns.start("backend/server.py", "backend_url")
    private val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Closing destroys the python process and waits for it to exit, so each test instance gets its
     * own process.
     */
    @After
    fun stop() = backend.close()

    private fun logIn(email: String, password: String) {
        activity.findViewById<EditText>(R.id.email_input).setText(email)
        activity.findViewById<EditText>(R.id.password_input).setText(password)
        activity.findViewById<View>(R.id.login_button).performClick()
    }

    @Test
    fun registeredUserLandsOnSubscriptionWithTheSessionSaved() {
        logIn("demo@example.com", "demo1234")
        var next: Intent? = null
        // nextStartedActivity removes the intent from the shadow's queue, so it is captured into
        // next when it first appears.
        StandIns.await { shadowOf(activity).nextStartedActivity?.also { next = it } != null }

        assertEquals(SubscriptionActivity::class.java.name, next!!.component!!.className)
        // The default of -1 makes a missing extra fail the assertion instead of passing.
        assertEquals(1, next!!.getIntExtra("userId", -1))
        assertTrue(activity.isFinishing)
        val session = CredentialsManager(activity)
        assertTrue(session.isLoggedIn())
        assertEquals(1, session.getUserId())
        assertEquals("Demo Trader", session.getUserName())
        assertNotNull(session.getAuthToken())
    }

    @Test
    fun wrongPasswordShowsThe401Message() {
        logIn("demo@example.com", "wrong-password")
        StandIns.await { ShadowToast.getLatestToast() != null }

        assertEquals("Invalid email or password. Please try again.", ShadowToast.getTextOfLatestToast())
        assertFalse(CredentialsManager(activity).isLoggedIn())
        assertFalse(activity.isFinishing)
    }
}
