package com.velmeza.tradelinkea

/**
 * One symbol card of PairsActivity: whether it is traded, and with how many trades of which lot size,
 * for which signals ("sell", "buy" or "both").
 */
data class TradingPair(
    val symbol: String,
    var numberOfTrades: Int,
    var lotSize: Double,
    var isSelected: Boolean,
    var action: String = "both"
)
