package com.velmeza.tradelinkea.utils

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import com.velmeza.tradelinkea.api.models.Signal
import com.velmeza.tradelinkea.models.SymbolPreferences
import org.json.JSONObject

/**
 * Saves and reads the symbol preferences of the pairs screen, and answers the symbol filter and
 * lot size questions of the signal and trading paths.
 */
class SymbolsManager(context: Context) {

    private val TAG = "SymbolsManager"
    private val prefs = context.getSharedPreferences("symbol_preferences", Context.MODE_PRIVATE)

    fun getSymbolPreferences(): SymbolPreferences {
        val lotSizes = prefs.getString("symbol_lot_sizes", null)?.let { JSONObject(it) }
        val trades = prefs.getString("symbol_trades", null)?.let { JSONObject(it) }
        val actions = prefs.getString("symbol_actions", null)?.let { JSONObject(it) }
        return SymbolPreferences(
            useAllSymbols = prefs.getBoolean("use_all_symbols", false),
            selectedSymbols = prefs.getStringSet("selected_symbols", emptySet())?.toSet() ?: emptySet(),
            defaultLotSize = prefs.getFloat("default_lot_size", 0f).toDouble(),
            symbolLotSizes = lotSizes?.keys()?.asSequence()?.associateWith { lotSizes.getDouble(it) } ?: emptyMap(),
            symbolTrades = trades?.keys()?.asSequence()?.associateWith { trades.getInt(it) } ?: emptyMap(),
            symbolActions = actions?.keys()?.asSequence()?.associateWith { actions.getString(it) } ?: emptyMap()
        )
    }

    fun saveSymbolPreferences(preferences: SymbolPreferences) {
        prefs.edit {
            putBoolean("use_all_symbols", preferences.useAllSymbols)
            putStringSet("selected_symbols", preferences.selectedSymbols)
            putFloat("default_lot_size", preferences.defaultLotSize.toFloat())
            putString("symbol_lot_sizes", JSONObject(preferences.symbolLotSizes).toString())
            putString("symbol_trades", JSONObject(preferences.symbolTrades).toString())
            putString("symbol_actions", JSONObject(preferences.symbolActions).toString())
        }
        Log.d(TAG, "Saved symbol preferences: $preferences")
    }

    fun getUseAllSymbols(): Boolean = getSymbolPreferences().useAllSymbols

    /** Selected, and a signal of [type] ("buy", "sell") is one the symbol's saved action takes ("both" takes either). */
    fun isSymbolSelected(symbol: String, type: String): Boolean = getSymbolPreferences().let { preferences ->
        val action = preferences.symbolActions[symbol] ?: "both"
        preferences.selectedSymbols.contains(symbol) && (action == "both" || type.startsWith(action, ignoreCase = true))
    }

    /**
     * The lot size to trade [signal] with: with "trade all symbols" the signal's own lots, otherwise
     * the lot size saved for the symbol, then [defaultLotSize], then the saved default (when above 0).
     * null keeps the signal's lots.
     */
    fun getLotSizeForSymbol(symbol: String, defaultLotSize: Double?, signal: Signal): Double? {
        val preferences = getSymbolPreferences()
        if (preferences.useAllSymbols) return signal.lots
        return preferences.symbolLotSizes[symbol]
            ?: defaultLotSize
            ?: preferences.defaultLotSize.takeIf { it > 0.0 }
    }
}
