/*
 * Keeps the latest network latency for a connection in an observable property. Each report starts
 * a fresh sequential lifetime, which cancels the previous report's stale timer. A negative latency
 * means there is no connection to the host. Otherwise the value becomes Connected, and it drops to
 * NoValueFromGateway with the same number if no newer report arrives within the configured
 * timeout.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.openapi.rd.util.launchBackground
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.connection.options.ConnectionOptions
import kotlinx.coroutines.delay

internal class NetworkLatencyTracker(connectionLifetime: Lifetime) {
    /**
     * Each call to next() ends the previous lifetime, and all of them end with the connection
     * lifetime.
     */
    private val staleStatusCheckLifetimes = SequentialLifetimes(connectionLifetime)

    private val _networkLatency = Property<ThinClientNetworkLatency>(ThinClientNetworkLatency.NotInitialized)
    val networkLatency: IPropertyView<ThinClientNetworkLatency> = _networkLatency

    fun reportNetworkLatency(latency: Int) {
        // This runs before the negative check, so a negative report also cancels a pending stale
        // timer.
        val newStatusLifetime = staleStatusCheckLifetimes.next()

        if (latency < 0) {
            _networkLatency.value = ThinClientNetworkLatency.NoConnectionToHost
            return
        }

        _networkLatency.value = ThinClientNetworkLatency.Connected(latency)

        // Marks the value as stale unless a newer report terminates this lifetime first.
        newStatusLifetime.launchBackground {
            val considerStaleAfterMs = ConnectionOptions.instance.staleLatencyTimeout().value()
            // Example: a report of 40 sets Connected(40). With no later report before the timeout,
            // the value becomes NoValueFromGateway(40).
            delay(considerStaleAfterMs)
            _networkLatency.value = ThinClientNetworkLatency.NoValueFromGateway(latency)
        }
    }
}
