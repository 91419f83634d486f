package com.velmeza.tradelinkea.ai

import java.io.Serializable

/**
 * Normalised analysis result of a market scan.
 * Nullable fields may be absent.
 */
data class ScanResult(
    val trend:      String,
    val confidence: Int,
    val patterns:   List<String>,
    val support:    String?,
    val resistance: String?,
    val bias:       String,
    val timeframe:  String,
    val entry:      String?,
    val stopLoss:   String?,
    val takeProfit: String?,
    val rrRatio:    String?,
    val strategy:   String?
) : Serializable
