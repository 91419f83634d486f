package com.velmeza.tradelinkea.api.models

// A trading signal as the backend sends it; field names are the JSON keys.
data class Signal(
    val id: Long,
    val signal_id: Long,
    val symbol: String,
    val type: String,
    val price: Double,
    val tp: Double,
    val sl: Double,
    val lots: Double,
    val comment: String?,
    val created_at: String,
    val updated_at: String
)
