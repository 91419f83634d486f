/*
 * Starts SignalListenerService under Robolectric with the extras that MainActivity sends, then
 * checks its foreground notification, its polling of the backend and how it handles signals from
 * SignalBus. setUp starts the backend and tearDown destroys the service before closing it, so each
 * test must call start. waitFor repeats a condition while idling the main looper, and
 * validatedPolls counts logged requests to the validated-signals path. The tests check that
 * polling stops once the service is destroyed, that five refused polls make the service stop
 * itself, and that a buy signal is broadcast and opens TradingActivity while a filtered sell is
 * dropped.
 */
package com.velmeza.tradelinkea.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.velmeza.tradelinkea.StandIn
import com.velmeza.tradelinkea.StandIns
import com.velmeza.tradelinkea.TradingActivity
import com.velmeza.tradelinkea.api.SignalBus
import com.velmeza.tradelinkea.api.models.Signal
import com.velmeza.tradelinkea.models.SymbolPreferences
import com.velmeza.tradelinkea.utils.SymbolsManager
import java.io.File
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
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class SignalListenerServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var backend: StandIn
    private lateinit var controller: ServiceController<SignalListenerService>

    @Before
    fun setUp() {
        backend = StandIns.start("backend/server.py", "backend_url")
    }

    @After
    fun tearDown() {
        // controller is lateinit and only start assigns it, so a test that never calls start fails
        // here with an uninitialized property error.
        controller.destroy()
        backend.close()
    }

    /** Starts the service with the extras MainActivity.startSignalService sends. */
    private fun start(): SignalListenerService {
        val intent = Intent(app, SignalListenerService::class.java)
            .putExtra("API_CODE", "GHOST-EA")
            .putExtra("PRODUCT_ID", 7)
            .putExtra("PRODUCT_NAME", "Private Wealth Ghost EA")
            .putExtra("PRODUCT_IMAGE", "")
            .putExtra("PLATFORM", "MT5")
            .putExtra("LICENSE_KEY", "TLK-0000-UNKNOWN")
        // The controller is kept so that tearDown and the tests can destroy this service.
        controller = Robolectric.buildService(SignalListenerService::class.java, intent).create().startCommand(0, 1)
        return controller.get()
    }

    private fun notification(field: String): String {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(manager).allNotifications.single().extras.getCharSequence(field).toString()
    }

    private fun notificationText() = notification(Notification.EXTRA_TEXT)

    private fun waitFor(seconds: Int, condition: () -> Boolean) {
        // The deadline is in wall-clock time because the backend replies in real time; after each
        // 50 ms sleep, idling runs whatever the service posted to the main looper, and check
        // throws IllegalStateException once the deadline has passed.
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Counts the log lines that mention the path, one per logged request; the file path is
     * relative to the working directory.
     */
    private fun validatedPolls() = File("target/backend_server.py.log").readLines().count { "/api/signals/validated" in it }

    @Test
    fun listensWithTheExtrasUntilStopped() {
        val service = start()
        assertEquals(2002, shadowOf(service).lastForegroundNotificationId)
        assertEquals("Private Wealth Ghost EA", notification(Notification.EXTRA_TITLE))
        // The API code and licence key of the extras reach the backend: a known code, a refused licence
        waitFor(10) { notificationText().startsWith("API Error: 403") }

        // The count taken right after destroy must still be the same six seconds later, which
        // shows that polling ended with the service.
        controller.destroy()
        val polls = validatedPolls()
        Thread.sleep(6_000)
        assertEquals(polls, validatedPolls())
    }

    @Test
    fun fiveRefusedPollsStopTheListenerAndTheService() {
        val service = start()
        // The service stops itself when the failure limit is reached; 30 seconds leaves room for
        // the gaps between the five polls.
        waitFor(30) { shadowOf(service).isStoppedBySelf }
        assertTrue(notificationText().startsWith("Critical error: Too many consecutive failures (API Error: 403"))
        // Exactly five requests reach the backend, so no poll follows the fifth failure.
        assertEquals(5, validatedPolls())
    }

    @Test
    fun newSignalIsBroadcastAndTraded() {
        // EURUSD is the only listed symbol, with a lot of 0.05, 4 trades and buy only; these
        // values show up again in the TradingActivity extras below.
        SymbolsManager(app).saveSymbolPreferences(
            SymbolPreferences(false, setOf("EURUSD"), 0.0, mapOf("EURUSD" to 0.05), mapOf("EURUSD" to 4), mapOf("EURUSD" to "buy")))
        start()
        shadowOf(Looper.getMainLooper()).idle()
        // EURUSD is set to take buy signals only
        assertTrue(SignalBus.signals.tryEmit(Signal(554, 554, "EURUSD", "sell", 1.0845, 1.0805, 1.0905, 0.01,
            "Private Wealth Ghost EA", "2026-12-17 05:00:00", "2026-12-17 05:00:00")))
        shadowOf(Looper.getMainLooper()).idle()
        // A filtered signal starts no activity, so nothing is queued.
        assertNull(shadowOf(app).nextStartedActivity)
        val signal = Signal(555, 555, "EURUSD", "buy", 1.0845, 1.0905, 1.0805, 0.01,
            "Private Wealth Ghost EA", "2026-12-17 06:00:00", "2026-12-17 06:00:00")
        assertTrue(SignalBus.signals.tryEmit(signal))
        shadowOf(Looper.getMainLooper()).idle()

        // The lot of 0.05 comes from the EURUSD preference and not from the signal's 0.01.
        val text = "BUY EURUSD @ 1.0845 · TP 1.0905 · SL 1.0805 · 0.05 lots"
        val broadcasts = shadowOf(app).broadcastIntents
        // single() also asserts that the filtered sell produced no broadcast under either action.
        assertEquals(text, broadcasts.single { it.action == "ACTION_SIGNAL_UPDATE" }.getStringExtra("EXTRA_SIGNAL_INFO"))
        assertEquals(text, broadcasts.single { it.action == "com.velmeza.aimobile.SIGNAL_UPDATE" }.getStringExtra("signal_info"))

        // The platform needs FLAG_ACTIVITY_NEW_TASK for an activity started from a service
        // context, and the assert below checks for it.
        val trade = shadowOf(app).nextStartedActivity
        assertEquals(TradingActivity::class.java.name, trade.component!!.className)
        assertTrue(trade.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(555L, trade.getLongExtra("SIGNAL_ID", 0))
        assertEquals("EURUSD", trade.getStringExtra("SYMBOL"))
        assertEquals("buy", trade.getStringExtra("TRADE_TYPE"))
        assertEquals(1.0845, trade.getDoubleExtra("ENTRY_PRICE", 0.0), 0.0)
        assertEquals(1.0905, trade.getDoubleExtra("TAKE_PROFIT", 0.0), 0.0)
        assertEquals(1.0805, trade.getDoubleExtra("STOP_LOSS", 0.0), 0.0)
        assertEquals(0.05, trade.getDoubleExtra("LOT_SIZE", 0.0), 0.0)
        assertEquals("Private Wealth Ghost EA", trade.getStringExtra("COMMENT"))
        assertEquals(4, trade.getIntExtra("TRADES", 0))
        // The read defaults to true, so the assert passes only if the extra was set to false.
        assertFalse(trade.getBooleanExtra("IS_AI_SCANNER", true))
    }
}
