/*
 * Drives TradingActivity and BackgroundTradingService through signal-driven trades. The WebView
 * never runs page scripts, so the tests play the page's part: they call onPageFinished on its
 * client and the result callbacks of the bridge registered under WebViewTrader.BRIDGE_NAME. They
 * then read the last evaluated JavaScript to see which login or order script was sent. Before each
 * test, seed stores one account and a symbol selection of EURUSD alone, and pauses the
 * Choreographer. Outcomes are checked through the status text, the trade log, dialogs and started
 * activities or services.
 */
package com.velmeza.tradelinkea

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velmeza.tradelinkea.models.SymbolPreferences
import com.velmeza.tradelinkea.utils.CredentialsManager
import com.velmeza.tradelinkea.utils.SymbolsManager
import com.velmeza.tradelinkea.utils.TradeLogManager
import com.velmeza.tradelinkea.utils.TradingPreferences
import com.velmeza.tradelinkea.utils.WebViewTrader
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TradingActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The account is saved with this URL in its server position, and the screens load it as the
     * terminal page, so lastLoadedUrl is compared against it.
     */
    private val terminal = "https://trade.metatrader5.com"

    /**
     * Moves the paused main-looper clock by ms and runs whatever falls due; with the Choreographer
     * paused, this is also what lets frames run.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Before
    fun seed() {
        // the screen's colour animation never ends: frames (and the layout passes behind them) run
        // only when the clock moves, so every wait below moves it
        ShadowChoreographer.setPaused(true)
        CredentialsManager(app).saveCredentials("MT5", terminal, "5012345", "pass1234", serverName = "MetaQuotes - MetaQuotes-Demo")
        // EURUSD is the only selected symbol, so the GBPJPY signal in another test is refused.
        SymbolsManager(app).saveSymbolPreferences(SymbolPreferences(false, setOf("EURUSD"), 0.0, emptyMap(), emptyMap()))
    }

    /** The extras the signal listener sends for a server signal. */
    private fun signalIntent(symbol: String = "EURUSD") = Intent(app, TradingActivity::class.java)
        .putExtra("SIGNAL_ID", 42L).putExtra("SYMBOL", symbol).putExtra("TRADE_TYPE", "BUY")
        .putExtra("ENTRY_PRICE", 1.085).putExtra("TAKE_PROFIT", 1.09).putExtra("STOP_LOSS", 1.08)
        .putExtra("LOT_SIZE", 0.05).putExtra("COMMENT", "Ghost EA").putExtra("TRADES", 2)

    /**
     * Returns the object the code registered as the page's JavaScript interface, so tests can
     * report login and order results as the page would.
     */
    private fun bridge(webView: WebView) =
        shadowOf(webView).getJavascriptInterface(WebViewTrader.BRIDGE_NAME) as WebViewTrader.Bridge

    /**
     * The service keeps its WebView in a private field, read here by reflection; the field name
     * webView must match the service.
     */
    private fun webViewOf(service: BackgroundTradingService) = BackgroundTradingService::class.java
        .getDeclaredField("webView").apply { isAccessible = true }.get(service) as WebView

    /** The page loads, the trader logs in by itself, and order [number] is confirmed. */
    private fun loginAndConfirm(webView: WebView, number: Int) {
        shadowOf(webView).webViewClient.onPageFinished(webView, terminal)
        // The 1600 ms wait lets the login script, evaluated some time after the page finishes, run
        // before the login result is reported.
        idle(1600)
        bridge(webView).onLoginResult(true, "Logged in")
        idle()
        // Order numbers start at 1, matching the "var NUMBER = 1;" that the first order script
        // carries.
        bridge(webView).onOrderResult(number, true, "Request executed")
        idle()
    }

    @Test
    fun signalLoadsTheTerminalLogsInOnceAndCountsTradesToTheEnd() {
        val activity = Robolectric.buildActivity(TradingActivity::class.java, signalIntent()).setup().get()
        val webView = activity.findViewById<WebView>(R.id.trading_webview)
        assertEquals(terminal, shadowOf(webView).lastLoadedUrl)

        // the screen's own client starts the login after the page has loaded; a reload does not log in again
        shadowOf(webView).webViewClient.onPageFinished(webView, terminal)
        // The second onPageFinished stands for a reload, which must not start a second login.
        shadowOf(webView).webViewClient.onPageFinished(webView, terminal)
        idle(1600)
        // The saved password is embedded as a JavaScript string literal in the login script.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("var PASSWORD = \"pass1234\""))
        bridge(webView).onLoginResult(true, "Logged in as 5012345")
        // A repeated login result must not send the first order twice; the trade-log counts below
        // would show a duplicate.
        bridge(webView).onLoginResult(true, "Logged in as 5012345")
        idle()

        val order = shadowOf(webView).lastEvaluatedJavascript
        // Each order script carries the signal's number, symbol, lot size, stop loss, take profit
        // and comment as variables.
        assertTrue(order.contains("var NUMBER = 1;") && order.contains("\"EURUSD\"") && order.contains("var VOLUME = 0.05;"))
        assertTrue(order.contains("var SL = 1.08;") && order.contains("var TP = 1.09;") && order.contains("\"Ghost EA\""))
        bridge(webView).onOrderResult(1, true, "Request executed")
        idle()
        // With TRADES = 2, order 2 is sent only after order 1 is confirmed, so the orders run one
        // after another.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("var NUMBER = 2;"))
        bridge(webView).onOrderResult(2, true, "Request executed")
        idle()

        assertEquals("All 2 trade(s) executed on MT5", activity.findViewById<TextView>(R.id.status_text).text.toString())
        val log = TradeLogManager.getLogs(app).map { it.message }
        // Exactly one log line per trade shows that the duplicate callbacks above did not repeat a
        // trade.
        assertEquals(1, log.count { it.startsWith("Trade 1/2 executed") })
        assertEquals(1, log.count { it.startsWith("Trade 2/2 executed") })
        // After the last trade, the screen closes itself within the 2.1 seconds moved here.
        idle(2100)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSymbolThatIsNotSelectedIsBlocked() {
        val activity = Robolectric.buildActivity(TradingActivity::class.java, signalIntent("GBPJPY")).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Symbol Not Selected", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // A refused symbol loads no terminal page at all.
        assertNull(shadowOf(activity.findViewById<WebView>(R.id.trading_webview)).lastLoadedUrl)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming the dialog opens the pairs screen, where the selection can be changed, and
        // closes this one.
        assertEquals(PairsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anUnknownCredentialIdAsksForCredentialsAndTradesOnNoOtherAccount() {
        // An id with no saved account must not fall back to the seeded account; the dialog appears
        // and no page is loaded.
        val intent = signalIntent().putExtra("CREDENTIAL_ID", "deleted-account")
        val activity = Robolectric.buildActivity(TradingActivity::class.java, intent).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Credentials Error", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertNull(shadowOf(activity.findViewById<WebView>(R.id.trading_webview)).lastLoadedUrl)
    }

    @Test
    fun closingTheScreenStopsItsColourCycle() {
        val controller = Robolectric.buildActivity(TradingActivity::class.java, signalIntent()).setup()
        val trademark = controller.get().findViewById<TextView>(R.id.trademark_text)
        controller.pause().stop().destroy()
        // The colour is read after destroy; the thirty 100 ms steps that follow give the cycle
        // three seconds of frames, and the colour must not move.
        val colour = trademark.currentTextColor
        // one frame per step: a single long step would give the cycle only its first frame
        repeat(30) { idle(100) }
        assertEquals(colour, trademark.currentTextColor)
    }

    @Test
    fun aNewSignalOnTheRunningServiceReplacesTheOldPageAndCountsItsOwnTrades() {
        val intent = Intent(app, BackgroundTradingService::class.java).putExtras(signalIntent())
        // The start id is 1 here and 2 on the second delivery, as for repeated startService calls
        // to a running service.
        val controller = Robolectric.buildService(BackgroundTradingService::class.java, intent).create().startCommand(0, 1)
        val first = webViewOf(controller.get())
        loginAndConfirm(first, 1)

        // A second signal on the running service must destroy the old WebView and build a new one,
        // whose order numbering starts again at 1.
        controller.startCommand(0, 2)
        assertTrue(shadowOf(first).wasDestroyCalled())
        loginAndConfirm(webViewOf(controller.get()), 1)
        // Only one of the new signal's two trades is confirmed, so the service must still be
        // running.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf)
        // Each signal's first trade is logged once, so two lines in all.
        assertEquals(2, TradeLogManager.getLogs(app).count { it.message.startsWith("Trade 1/2 executed") })
    }

    @Test
    fun withTheTradingUiOffAnAiScannerTradeRunsInTheBackground() {
        // With the trading UI off, the activity hands the trade to the service and finishes
        // without showing the terminal.
        TradingPreferences(app).setShowTradingUI(false)
        val intent = Intent(app, TradingActivity::class.java).putExtra("SYMBOL", "XAUUSD")
            .putExtra("TRADE_TYPE", "SELL").putExtra("ENTRY_PRICE", 2300.0).putExtra("LOT_SIZE", 0.02)
            .putExtra("IS_AI_SCANNER", true)
        val activity = Robolectric.buildActivity(TradingActivity::class.java, intent).setup().get()
        assertTrue(activity.isFinishing)
        // The activity starts the service, so the intent is read from the application's shadow
        // rather than the activity's.
        val started = shadowOf(app).nextStartedService
        assertEquals(BackgroundTradingService::class.java.name, started.component?.className)

        val service = Robolectric.buildService(BackgroundTradingService::class.java, started).create().startCommand(0, 1).get()
        val webView = webViewOf(service)
        assertEquals(terminal, shadowOf(webView).lastLoadedUrl)
        // nothing calls login() here: the trader logs in by itself once the page has loaded
        loginAndConfirm(webView, 1)
        val order = shadowOf(webView).lastEvaluatedJavascript
        // The order uses the intent's type and symbol, with "Ai Scanner" as its comment in place
        // of a signal comment.
        assertTrue(order.contains("var TYPE = \"SELL\";") && order.contains("\"XAUUSD\"") && order.contains("\"Ai Scanner\""))
        // This intent has no TRADES extra and one trade is run; after it the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(TradeLogManager.getLogs(app).any { it.message == "All 1 trade(s) completed successfully" })
    }
}
