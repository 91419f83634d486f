package com.velmeza.tradelinkea

import android.content.Intent
import android.view.View
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    private val backend = StandIns.start("backend/server.py", "backend_url")
    private val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()

    @After
    fun stop() = backend.close()

    private fun fill(vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }

    @Test
    fun registeredUserCanThenLogIn() {
        fill(R.id.name_input to "New Trader", R.id.email_input to "new@example.com",
            R.id.password_input to "secret99", R.id.mentor_id_input to "M100")
        activity.findViewById<View>(R.id.register_button).performClick()
        var next: Intent? = null
        // The server answers on another thread, so StandIns.await idles the main looper until a
        // start is recorded, and that intent is kept in next.
        StandIns.await { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)

        // The login screen is built from the intent that registration started, so any extras it
        // carries reach it.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        login.findViewById<EditText>(R.id.email_input).setText("new@example.com")
        login.findViewById<EditText>(R.id.password_input).setText("secret99")
        login.findViewById<View>(R.id.login_button).performClick()
        StandIns.await { shadowOf(login).nextStartedActivity?.also { next = it } != null }
        assertEquals(SubscriptionActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun emptyFieldsAreRefused() {
        // The mentor ID is left empty, and the refusal is checked right after the click with no
        // waiting; no screen is started.
        fill(R.id.name_input to "New Trader", R.id.email_input to "new@example.com", R.id.password_input to "secret99")
        activity.findViewById<View>(R.id.register_button).performClick()

        assertEquals(activity.getString(R.string.all_fields_required), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
