package com.velmeza.tradelinkea

import android.accessibilityservice.AccessibilityService
import android.util.Log
import android.view.accessibility.AccessibilityEvent

/**
 * The accessibility service the user enables for the app (configured by
 * @xml/accessibility_service_config). MainActivity starts the signal listener only while it is
 * enabled; trades themselves are placed through the web terminal, so events are only logged.
 */
class TradingAccessibilityService : AccessibilityService() {

    private val TAG = "TradingAccessibilityService"

    override fun onServiceConnected() {
        super.onServiceConnected()
        Log.d(TAG, "Accessibility service connected")
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        Log.d(TAG, "Accessibility event: type=${event?.eventType}, package=${event?.packageName}")
    }

    override fun onInterrupt() {
        Log.d(TAG, "Accessibility service interrupted")
    }
}
