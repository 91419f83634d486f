/*
 * Tests SubscriptionActivity against a local payment server started by StandIns, and its handling
 * of a subscription that SubscriptionManager has already stored. The first test taps the yearly
 * plan, confirms the dialog and waits for the payment WebView to load a checkout URL. It then
 * posts the checkout page's cancel form itself and hands the redirect target to the WebView's
 * client, as a browser would. The second test seeds a saved subscription and opens the screen as
 * if from a licence. It expects the screen to report the days left and return RESULT_OK at once.
 */
package com.velmeza.tradelinkea

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velmeza.tradelinkea.utils.SubscriptionManager
import java.net.HttpURLConnection
import java.net.URL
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SubscriptionActivityTest {

    // Where the stand-in's hosted page sends the browser when its form is posted
    private fun post(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        // Redirects are not followed, so the Location header, the URL the page would send the
        // browser to, can be read here and given to shouldOverrideUrlLoading.
        connection.instanceFollowRedirects = false
        // getHeaderField sends the request and reads the response; the connection is closed only
        // after the header has been taken.
        return connection.getHeaderField("Location").also { connection.disconnect() }
    }

    @Test
    fun checkoutLoadsInTheWebViewAndItsCancelRestoresThePlans() {
        // use closes the server when the block ends, even when an assertion inside it fails.
        StandIns.start("yoco/server.py", "yoco_url", "api/").use { yoco ->
            StandIns.setting("yoco_secret_key", "sk_test_stand_in")
            val activity = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
            val webView = activity.findViewById<WebView>(R.id.payment_webview)

            activity.findViewById<View>(R.id.yearly_button).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The checkout is made by a request to the local server, so StandIns.await polls until
            // the WebView reports a loaded URL rather than idling a fixed time.
            StandIns.await { shadowOf(webView).lastLoadedUrl != null }

            val checkoutUrl = shadowOf(webView).lastLoadedUrl
            // The URL is passed as the assertion message, so a failure shows what was loaded
            // instead of a checkout page on this server's port.
            assertTrue(checkoutUrl, checkoutUrl.startsWith("http://127.0.0.1:${yoco.port}/checkout/"))
            assertEquals(View.VISIBLE, webView.visibility)
            // While the checkout is showing, the plan cards are hidden; the assertions after the
            // cancel check that they come back.
            assertEquals(View.GONE, activity.findViewById<View>(R.id.yearly_card).visibility)

            val cancelUrl = post("$checkoutUrl/cancel")
            // A true result means the client handled the cancel URL itself instead of letting the
            // WebView load it.
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, cancelUrl))
            // The UI changes that follow the cancel are posted, so they run only once the main
            // looper is idled.
            shadowOf(activity.mainLooper).idle()

            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.yearly_card).visibility)
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.payment_method_card).visibility)
            assertEquals(View.GONE, webView.visibility)
            assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast())
            // A cancelled checkout stores no subscription.
            assertFalse(SubscriptionManager(activity).hasActiveSubscription())
        }
    }

    @Test
    fun activeSubscriptionShowsItsDaysAndReturnsAtOnceFromALicence() {
        // Seeded here as a paid checkout would have stored it
        val app = RuntimeEnvironment.getApplication()
        // The duration of 730 comes back unchanged as "730 days remaining" in the status text.
        SubscriptionManager(app).saveSubscription(planName = "Lifetime App Subscription", duration = 730, paymentId = "TEST")
        val intent = Intent(app, SubscriptionActivity::class.java)
            .putExtra(SubscriptionActivity.EXTRA_FROM_LICENSE, true)
            .putExtra(SubscriptionActivity.EXTRA_LICENSE_KEY, "KEY-1")
        // With EXTRA_FROM_LICENSE set, the active subscription makes the screen finish during
        // setup instead of offering plans.
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java, intent).setup().get()

        assertEquals("You have an active Lifetime App Subscription\n730 days remaining",
            activity.findViewById<TextView>(R.id.status_text).text.toString())
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The caller learns of success from subscription_activated and gets back the same licence
        // key it passed in.
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("subscription_activated", false))
        assertEquals("KEY-1", shadowOf(activity).resultIntent.getStringExtra(SubscriptionActivity.EXTRA_LICENSE_KEY))
    }
}
