/*
 * Drives WebViewTrader against a Robolectric WebView and plays the page's side by calling its
 * JavaScript bridge from another thread. Every callback is recorded, with a note when it does not
 * arrive on the main looper. The tests check that a trade requested before login waits for that
 * login and runs once, that repeated bridge answers are ignored, and that only the current trader
 * reports a failed login.
 */
package com.velmeza.tradelinkea.utils

import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import com.velmeza.tradelinkea.api.models.Signal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewTraderTest {

    private val webView = WebView(RuntimeEnvironment.getApplication())
    private val credentials = TradingCredentials("c1", "MT4", "https://trade.mql5.com/trade", "7654321", "pass4567", serverName = "ICMarkets-Demo02")
    private val signal = Signal(9L, 9L, "EURUSD", "BUY", 1.085, 1.09, 1.08, 0.1, "Ghost EA", "", "")
    private val events = mutableListOf<String>()
    private val callback = object : WebViewTraderCallback {
        // Events that arrive on another thread get " (off main)" appended, so the exact-list
        // asserts also prove that each callback is posted to the main looper.
        fun record(e: String) { events += e + if (Looper.myLooper() == Looper.getMainLooper()) "" else " (off main)" }
        override fun onLoginSuccess() = record("login")
        override fun onLoginFailure(errorMessage: String) = record("login failed: $errorMessage")
        override fun onTradeSuccess(message: String) = record("trade: $message")
        override fun onTradeFailure(errorMessage: String) = record("trade failed: $errorMessage")
    }

    /**
     * Only the most recent script is kept, so evaluating a marker first shows whether a later call
     * ran any script.
     */
    private val js get() = shadowOf(webView).lastEvaluatedJavascript
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The page's scripts answer on a WebView thread, not the main one. */
    private fun fromPage(call: (WebViewTrader.Bridge) -> Unit) {
        val bridge = shadowOf(webView).getJavascriptInterface(WebViewTrader.BRIDGE_NAME) as WebViewTrader.Bridge
        // join waits for the bridge call to finish, so the idle that follows runs what the call
        // posted.
        Thread { call(bridge) }.apply { start(); join() }
        idle()
    }

    @Test
    fun aPendingSignalRunsOnceAfterASingleLogin() {
        webView.webViewClient = object : WebViewClient() {}
        val ownClient = webView.webViewClient
        webView.settings.userAgentString = "Caller UA"
        val trader = WebViewTrader(webView, credentials, callback)
        // Building the trader must leave the caller's WebViewClient and user agent in place.
        assertSame(ownClient, shadowOf(webView).webViewClient)
        assertEquals("Caller UA", webView.settings.userAgentString)

        // Before any login, a trade loads the terminal URL and waits.
        trader.executeTrade(signal, 2)
        assertEquals("https://trade.mql5.com/trade", shadowOf(webView).lastLoadedUrl)
        trader.login()
        webView.evaluateJavascript("marker", null)
        // The marker is still the last script, so this second login evaluated nothing.
        trader.login()
        assertEquals("marker", js)

        fromPage { it.onLoginResult(true, "Logged in"); it.onLoginResult(true, "Logged in") }
        assertEquals(listOf("login"), events)
        // The pending trade's first order script follows the single successful login.
        assertEquals(true, js.contains("var NUMBER = 1;"))
        webView.evaluateJavascript("marker", null)
        // Executing the same signal again evaluates no script.
        trader.executeTrade(signal, 2)
        assertEquals("marker", js)

        // A repeated answer for order 1 is reported once; order 2 fails, and both orders are
        // numbered out of the 2 passed to executeTrade.
        fromPage { it.onOrderResult(1, true, "Request executed"); it.onOrderResult(1, true, "Request executed") }
        fromPage { it.onOrderResult(2, false, "Not enough money") }
        assertEquals(listOf(
            "login",
            "trade: Order 1/2 BUY EURUSD 0.1 lots: Request executed",
            "trade failed: Order 2/2 BUY EURUSD 0.1 lots: Not enough money"
        ), events)
    }

    @Test
    fun aFailedLoginIsReportedAndAnAbandonedTraderStaysSilent() {
        val old = WebViewTrader(webView, credentials, callback)
        old.loadTradingTerminal()
        // A second trader takes over the same WebView; only its callback may fire, and the 90 s
        // idle gives the abandoned trader time to run anything it has posted.
        val current = WebViewTrader(webView, credentials, callback)
        old.login()
        current.login()
        fromPage { it.onLoginResult(false, "Invalid account") }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(90))
        assertEquals(listOf("login failed: Invalid account"), events)
    }
}
