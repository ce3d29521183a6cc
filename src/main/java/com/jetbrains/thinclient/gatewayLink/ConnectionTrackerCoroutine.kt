package com.jetbrains.thinclient.gatewayLink

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the connection tracker loop of the handler's link connection loop in the receiving scope.
 */
internal class ConnectionTrackerCoroutine(private val handler: GatewayLinkHandler) {
  suspend fun CoroutineScope.trackConnection() {
    handler.linkConnectionLoop.runConnectionTrackerLoop(this)
  }
}
