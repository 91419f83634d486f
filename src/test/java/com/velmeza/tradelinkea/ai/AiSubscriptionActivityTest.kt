/*
 * Tests AiSubscriptionActivity's paid plans against the local payment server started by StandIns.
 * Each plan opens a checkout in the WebView; the test then plays the checkout page, posting its
 * pay or cancel form and passing the redirect to the WebView's client. The server and the activity
 * are fields, made anew with each test instance, and @After closes the server. After a declined
 * payment, a page cancel and the screen's back button, the plans must come back each time, with no
 * subscription and no starter scans granted.
 */
package com.velmeza.tradelinkea.ai

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.velmeza.tradelinkea.R
import com.velmeza.tradelinkea.StandIns
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AiSubscriptionActivityTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own server and activity,
     * and stop closes that server.
     */
    private val yoco = StandIns.start("yoco/server.py", "yoco_url", "api/")
    private val activity = Robolectric.buildActivity(AiSubscriptionActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.webViewPayFast)

    @After
    fun stop() = yoco.close()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun confirmDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Taps a plan, continues past the bank notice and waits for the checkout page to load. */
    private fun buy(plan: Int): String {
        // Remembers the current URL, so the wait ends only when a new checkout loads and not on
        // one left from an earlier purchase.
        val before = shadowOf(webView).lastLoadedUrl
        activity.findViewById<View>(plan).performClick()
        confirmDialog()
        // The checkout comes over HTTP from the server, so a 15 second wall-clock deadline bounds
        // the loop, and each pass sleeps and then idles so the posted reply can run.
        val deadline = System.currentTimeMillis() + 15_000
        while (shadowOf(webView).lastLoadedUrl == before) {
            check(System.currentTimeMillis() < deadline) { "no checkout page loaded" }
            Thread.sleep(20)
            idle()
        }
        // The URL ends in the checkout id, which the first test uses to fetch the checkout from
        // the server.
        return shadowOf(webView).lastLoadedUrl
    }

    /** Submits a form of the stand-in's checkout page and returns where it redirects the browser. */
    private fun press(page: String, button: String): String {
        val connection = URL("$page/$button").openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location the page would send the browser to can be
        // given to shouldOverrideUrlLoading.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        return connection.getHeaderField("Location").also { connection.disconnect() }
    }

    private fun assertPlansShown() {
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutPaywall).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutWebView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutSuccess).visibility)
    }

    @Test
    fun aPlanIsNeverPaidAndCancellingRestoresThePlans() {
        StandIns.setting("yoco_secret_key", "sk_test_stand_in")

        val monthly = buy(R.id.btnMonthly)
        // The last path segment of the checkout URL is the id the server knows the checkout by.
        val checkout = JSONObject(URL(yoco.url + "checkouts/" + monthly.substringAfterLast('/')).readText())
        // The amount and item name the server stored are the ones the monthly plan sends.
        assertEquals(50000, checkout.getInt("amount"))
        assertEquals("AI Premium Monthly - 30 Days", checkout.getJSONObject("metadata").getString("itemName"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutWebView).visibility)

        // Paying is declined: the page goes to the failure URL
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, press(monthly, "pay")))
        assertPlansShown()
        // A declined payment leaves the account unsubscribed.
        assertFalse(ScanManager(activity).isSubscribed())

        // The page's cancel, then the screen's own cancel button
        val starter = buy(R.id.btnStarterPack)
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, press(starter, "cancel")))
        assertPlansShown()
        buy(R.id.btnFiveMonth)
        // The screen's back button asks for confirmation before leaving the checkout, hence the
        // dialog.
        activity.findViewById<View>(R.id.btnWebBack).performClick()
        confirmDialog()
        assertPlansShown()
        // The cancelled starter pack grants no scans.
        assertEquals(0, ScanManager(activity).getStarterScansLeft())
        assertFalse(ScanManager(activity).isSubscribed())
    }
}
