/*
 * Runs FloatingIconService and SignalListenerService together under Robolectric, with a backend
 * started and overlay permission granted in setUp. It follows one signal from SignalBus to the
 * icon's popup, the icon's notification and the home screen. deliver emits the signal and drains
 * the main looper so the listener's broadcasts reach their receivers, and tap sends a down/up pair
 * to the icon. The first test opens the popup from the icon, and the second starts both services
 * from MainActivity's start button and counts the broadcasts for each action.
 */
package com.velmeza.tradelinkea.services

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import com.velmeza.tradelinkea.MainActivity
import com.velmeza.tradelinkea.R
import com.velmeza.tradelinkea.StandIn
import com.velmeza.tradelinkea.StandIns
import com.velmeza.tradelinkea.TradingAccessibilityService
import com.velmeza.tradelinkea.api.SignalBus
import com.velmeza.tradelinkea.api.models.Signal
import com.velmeza.tradelinkea.models.SymbolPreferences
import com.velmeza.tradelinkea.utils.SymbolsManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class FloatingIconServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var backend: StandIn
    private val signal = Signal(777, 777, "US30", "sell", 39850.0, 39750.0, 39900.0, 0.1,
        "Scalper X", "2026-12-17 06:00:00", "2026-12-17 06:00:00")
    /**
     * The text the services are expected to build from signal, with the side upper-cased; the lot
     * shown is the signal's own 0.1, because the preferences saved in setUp hold no per-symbol
     * lot.
     */
    private val text = "SELL US30 @ 39850.0 · TP 39750.0 · SL 39900.0 · 0.1 lots"

    @Before
    fun setUp() {
        backend = StandIns.start("backend/server.py", "backend_url")
        ShadowSettings.setCanDrawOverlays(true)
        // Saved before any service starts, so the listener finds these preferences; their
        // per-symbol maps are empty, so nothing overrides the signal's values.
        SymbolsManager(app).saveSymbolPreferences(SymbolPreferences(true, emptySet(), 0.0, emptyMap(), emptyMap()))
    }

    @After
    fun tearDown() = backend.close()

    private fun listenerIntent() = Intent(app, SignalListenerService::class.java)
        .putExtra("API_CODE", "SCALPER-X").putExtra("PRODUCT_NAME", "Scalper X").putExtra("LICENSE_KEY", "SCALPER-X-0001")

    /** Hands a signal to the running listener the way in-app signals reach it. */
    private fun deliver() {
        // Idling first lets collectors that the services launch on the main looper subscribe
        // before the emit; the assert fails the test if tryEmit refuses the value.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(SignalBus.signals.tryEmit(signal))
        // Bounded, so a broadcast that keeps re-sending itself shows as a count instead of a hang
        val looper = shadowOf(Looper.getMainLooper())
        var tasks = 0
        while (!looper.isIdle && tasks++ < 200) looper.runOneTask()
    }

    private fun tap(view: View) {
        // Both events share one down time, and the up follows 50 ms later and only a couple of
        // pixels away, so the icon's touch handling receives a short press.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 22f, 21f, 0))
    }

    @Test
    fun iconPopupShowsTheSignalTextAndViewOpensHome() {
        // The icon service gets the product name and the initial last-signal text as extras;
        // startCommand(0, 1) passes flags 0 and start id 1.
        val icon = Robolectric.buildService(FloatingIconService::class.java,
            Intent(app, FloatingIconService::class.java).putExtra("PRODUCT_NAME", "Scalper X")
                .putExtra("LAST_SIGNAL", "No signals yet")).create().startCommand(0, 1)
        val listener = Robolectric.buildService(SignalListenerService::class.java, listenerIntent()).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        // The shadow window manager records each view added through the window manager, and that
        // is where the icon and later the popup show up.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(icon.get().getSystemService(Context.WINDOW_SERVICE))

        // single() also asserts that only the icon is attached before the tap; after the tap, the
        // popup is the last view added.
        tap(windows.views.single().findViewById(R.id.floating_money_icon))
        val popup = windows.views.last()
        assertEquals("Scalper X", popup.findViewById<TextView>(R.id.popup_robot_name).text.toString())
        assertEquals("No signals yet", popup.findViewById<TextView>(R.id.popup_last_signal).text.toString())

        deliver()
        assertEquals(text, popup.findViewById<TextView>(R.id.popup_last_signal).text.toString())
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).getNotification(2001)
        assertEquals("Floating icon active · $text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        popup.findViewById<View>(R.id.popup_view_button).performClick()
        // Other activities may have been started first, so started intents are pulled until one
        // targets MainActivity; the sequence ends at the first null, and first() throws if no
        // intent matches.
        val home = generateSequence { shadowOf(app).nextStartedActivity }
            .first { it.component?.className == MainActivity::class.java.name }
        assertEquals("com.velmeza.aimobile.SHOW_DETAILS", home.action)
        // The view button closes the popup and leaves only the icon attached.
        assertEquals(1, windows.views.size)

        listener.destroy()
        icon.destroy()
        // Destroying both services must remove every window they added.
        assertTrue(windows.views.isEmpty())
    }

    @Test
    fun homeAndIconEachGetTheSignalTextOnce() {
        val key = "SCALPER-X-0001"
        // Seeds one active licence whose details need no subscription; MainActivity reads this
        // when the start button is pressed.
        app.getSharedPreferences("license_prefs", Context.MODE_PRIVATE).edit()
            .putString("license_keys", JSONArray(listOf(key)).toString())
            .putString("active_license_key", key)
            .putString("license_details_$key", JSONObject().put("requiresSubscription", false)
                .put("productName", "Scalper X").put("apiCode", "SCALPER-X").toString())
            .commit()
        val info = AccessibilityServiceInfo()
        // setComponentName is hidden API, so it is called by reflection; the AccessibilityManager
        // shadow then lists TradingAccessibilityService as enabled.
        ReflectionHelpers.callInstanceMethod<Any>(info, "setComponentName",
            ClassParameter.from(ComponentName::class.java, ComponentName(app, TradingAccessibilityService::class.java)))
        shadowOf(app.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager)
            .setEnabledAccessibilityServiceList(listOf(info))

        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.start_button).performClick()
        // The start button starts two services; the first intent is taken as the listener's and
        // the second as the icon's, matching the services built from them below.
        val started = listOf(shadowOf(home).nextStartedService, shadowOf(home).nextStartedService)
        Robolectric.buildService(SignalListenerService::class.java, started[0]).create().startCommand(0, 1)
        Robolectric.buildService(FloatingIconService::class.java, started[1]).create().startCommand(0, 1)
        // Both services are reported as running through ActivityManager, for code that checks
        // which services are running.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(
            listOf(SignalListenerService::class.java, FloatingIconService::class.java).map {
                ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, it) }
            })

        deliver()
        // lastSignalInfo is private to MainActivity and read by reflection, which shows the home
        // screen got the update.
        assertEquals(text, ReflectionHelpers.getField<String>(home, "lastSignalInfo"))
        val broadcasts = shadowOf(app).broadcastIntents
        // Each action must arrive exactly once; a broadcast that re-sends itself would show here
        // as a higher count.
        assertEquals(1, broadcasts.count { it.action == "ACTION_SIGNAL_UPDATE" })
        assertEquals(1, broadcasts.count { it.action == "com.velmeza.aimobile.SIGNAL_UPDATE" })
    }
}
