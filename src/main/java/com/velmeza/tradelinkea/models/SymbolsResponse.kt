package com.velmeza.tradelinkea.models

// Symbols a product may trade, with the lot size the backend suggests for each.
data class SymbolsResponse(
    val success: Boolean,
    val symbols: List<SymbolItem>
)

data class SymbolItem(
    val name: String,
    val lotSize: Double
)
