package com.velmeza.tradelinkea.api

import com.velmeza.tradelinkea.api.models.Signal

/**
 * Receives what a SignalListener delivers: each accepted signal once, and every error message
 * (a message starting with "Critical error" means the listener has stopped itself).
 */
interface SignalCallback {
    fun onNewSignal(signal: Signal)
    fun onError(error: String)
}
