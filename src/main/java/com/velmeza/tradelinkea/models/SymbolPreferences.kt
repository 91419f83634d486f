package com.velmeza.tradelinkea.models

/**
 * The user's symbol choices from the pairs screen: trade every symbol, or only the selected ones
 * with their own lot size, number of trades and action ("sell", "buy" or "both").
 */
data class SymbolPreferences(
    val useAllSymbols: Boolean = false,
    val selectedSymbols: Set<String> = emptySet(),
    val defaultLotSize: Double = 0.0,
    val symbolLotSizes: Map<String, Double> = emptyMap(),
    val symbolTrades: Map<String, Int> = emptyMap(),
    val symbolActions: Map<String, String> = emptyMap()
)
