package com.velmeza.tradelinkea.api

import com.velmeza.tradelinkea.api.models.Signal
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * In-app signals (not from the server poll). A producer posts with
 * `SignalBus.signals.tryEmit(signal)`; every running SignalListener collects them. Nothing is
 * replayed, so a listener gets only the signals posted while it is subscribed.
 */
object SignalBus {
    val signals = MutableSharedFlow<Signal>(extraBufferCapacity = 16)
}
