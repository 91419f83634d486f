package com.velmeza.tradelinkea.utils

/**
 * Results of a WebViewTrader, always delivered on the main thread: one login result per login,
 * then one trade result per order placed.
 */
interface WebViewTraderCallback {
    fun onLoginSuccess()
    fun onLoginFailure(errorMessage: String)
    fun onTradeSuccess(message: String)
    fun onTradeFailure(errorMessage: String)
}
