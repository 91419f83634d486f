/*
 * Exercises the MetaTrader connection screen. It saves an MT5 connection chosen from the broker
 * and server spinners and restores it on reopening, and it runs a WebView login test whose result
 * returns through WebViewTrader's JavaScript bridge. Robolectric runs no page, so the tests call
 * the WebViewClient's onPageFinished and the bridge's onLoginResult by hand. They advance the main
 * looper clock with idle so posted and delayed work runs.
 */
package com.velmeza.tradelinkea

import android.content.Context
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import com.velmeza.tradelinkea.utils.CredentialsManager
import com.velmeza.tradelinkea.utils.WebViewTrader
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MetaTraderActivityTest {

    /**
     * Moves the main looper clock ms ahead and runs everything due in that time; with 0 it runs
     * only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The extra 500 ms lets work posted while the screen starts finish before a test touches it.
     */
    private fun open(): MetaTraderActivity =
        Robolectric.buildActivity(MetaTraderActivity::class.java).setup().get().also { idle(500) }

    private fun MetaTraderActivity.select(spinnerId: Int, item: String) {
        val spinner = findViewById<Spinner>(spinnerId)
        // Picks the position whose item equals the given text, and first throws if no entry
        // matches. The 100 ms idle lets the selection listener run, so a later select sees what
        // this choice changed.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == item })
        idle(100)
    }

    private fun MetaTraderActivity.fill(login: String, password: String) {
        findViewById<EditText>(R.id.etLoginId).setText(login)
        findViewById<EditText>(R.id.etPassword).setText(password)
    }

    @Test
    fun savedMt5ConnectionKeepsItsServerUrlAndIsRestoredOnReopening() {
        val screen = open()
        screen.select(R.id.spinnerBroker, "Deriv")
        screen.select(R.id.spinnerServer, "DerivSVG-Server-02")
        screen.fill("51234567", "secret123")
        screen.findViewById<CardView>(R.id.btnSaveConnection).performClick()

        // single() also asserts that exactly one connection was saved. The server
        // DerivSVG-Server-02 is stored as its web terminal URL, while serverName joins broker and
        // server as "Deriv - DerivSVG-Server-02".
        val saved = CredentialsManager(RuntimeEnvironment.getApplication()).getAllCredentials().single()
        assertEquals("MT5", saved.platformType)
        assertEquals("https://mt5-real02-web-svg.deriv.com", saved.server)
        assertEquals("Deriv - DerivSVG-Server-02", saved.serverName)
        assertEquals("51234567", saved.accountId)
        // the password is kept by the credentials store alone, not in the screen's plain preferences
        for (file in listOf("MetaTraderConnection", "MetaTraderConnection_MT5")) {
            assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).contains("password"))
        }

        // A second activity in the same test reads the same preferences and credentials store, so
        // the spinners, login and password come back filled.
        val reopened = open()
        assertEquals("Deriv", reopened.findViewById<Spinner>(R.id.spinnerBroker).selectedItem)
        assertEquals("DerivSVG-Server-02", reopened.findViewById<Spinner>(R.id.spinnerServer).selectedItem)
        assertEquals("51234567", reopened.findViewById<EditText>(R.id.etLoginId).text.toString())
        assertEquals("secret123", reopened.findViewById<EditText>(R.id.etPassword).text.toString())
        // the restored URL is the one a login test loads
        reopened.findViewById<CardView>(R.id.btnTestConnection).performClick()
        val webView = reopened.findViewById<WebView>(R.id.testWebView)
        assertEquals("https://mt5-real02-web-svg.deriv.com", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun loginTestReportsSuccessAndFailureWhenThePageAnswers() {
        val screen = open()
        screen.select(R.id.spinnerPlatform, "MT4")
        screen.findViewById<EditText>(R.id.etServerName).setText("ICMarkets-Demo02")
        screen.fill("7654321", "pass4567")
        val webView = screen.findViewById<WebView>(R.id.testWebView)
        val status = screen.findViewById<TextView>(R.id.tvConnectionStatus)

        screen.findViewById<CardView>(R.id.btnTestConnection).performClick()
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals("https://trade.mql5.com/trade", shadowOf(webView).lastLoadedUrl)
        // the trader logs in by itself once the terminal page has loaded
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://trade.mql5.com/trade")
        // 1.6 s lets the delayed login script run, and that script must carry login, password and
        // server as quoted strings.
        idle(1600)
        val script = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(script.contains("\"7654321\"") && script.contains("\"pass4567\"") && script.contains("\"ICMarkets-Demo02\""))
        val bridge = shadowOf(webView).getJavascriptInterface(WebViewTrader.BRIDGE_NAME) as WebViewTrader.Bridge
        // The same success is reported twice; the status must still read the single success
        // message, and after 3.5 s more the WebView is hidden.
        bridge.onLoginResult(true, "Logged in as 7654321")
        bridge.onLoginResult(true, "Logged in as 7654321")
        idle()
        assertEquals("✓ Login successful! Credentials are correct.", status.text.toString())
        idle(3500)
        assertEquals(View.GONE, webView.visibility)

        screen.findViewById<CardView>(R.id.btnTestConnection).performClick()
        // The second run needs its own page-finished call before the failure result, which both
        // sets the status and shows a dialog quoting the page's message.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://trade.mql5.com/trade")
        idle(1600)
        (shadowOf(webView).getJavascriptInterface(WebViewTrader.BRIDGE_NAME) as WebViewTrader.Bridge)
            .onLoginResult(false, "Invalid account")
        idle()
        assertEquals("✗ Login failed. Check your credentials.", status.text.toString())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("Invalid account"))

        // a test started now is not ended by the first test's 80 s timeout
        idle(1000)
        screen.findViewById<CardView>(R.id.btnTestConnection).performClick()
        // Counted from the first run's start, 1.6 + 3.5 + 1.6 + 1 + 75 ≈ 82.7 s pass, beyond 80 s,
        // while this third run has lasted only 75 s. It must therefore still be testing, with the
        // WebView shown.
        idle(75_000)
        assertEquals("Testing login to ICMarkets-Demo02...", status.text.toString())
        assertEquals(View.VISIBLE, webView.visibility)
    }
}
