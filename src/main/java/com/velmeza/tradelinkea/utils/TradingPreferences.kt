package com.velmeza.tradelinkea.utils

import android.content.Context
import androidx.core.content.edit

/**
 * Whether signals are traded on the visible TradingActivity screen (true) or silently by
 * BackgroundTradingService with the trading log only (false).
 */
class TradingPreferences(context: Context) {

    private val prefs = context.getSharedPreferences("trading_preferences", Context.MODE_PRIVATE)

    fun shouldShowTradingUI(): Boolean = prefs.getBoolean("show_trading_ui", true)

    fun setShowTradingUI(show: Boolean) {
        prefs.edit { putBoolean("show_trading_ui", show) }
    }
}
