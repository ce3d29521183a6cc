/*
 * Launches four concurrent child jobs in the caller's scope (timeout watching, status reporting,
 * input forwarding and heartbeat monitoring), then suspends collecting the factory's state flow
 * through ConnectionFlow.
 */
package com.jetbrains.thinclient.connection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Starts the connection's background jobs, then collects the factory's state flow.
internal class SessionLauncher(
  private val factory: ClientFactory,
  private val connectionState: ClientConnection,
  private val remoteDeployTimeout: Long,
  private val deployBlock: suspend (ClientConnection) -> Unit,
) {
  suspend operator fun invoke(receiver: CoroutineScope) {
    // Only the timeout watcher is moved to Dispatchers.Default; the other three jobs inherit the
    // receiver's context.
    receiver.launch(Dispatchers.Default) {
      TimeoutWatcher(connectionState, remoteDeployTimeout)(this@launch)
    }

    receiver.launch {
      val reporter = StatusReporter(connectionState, factory)
      reporter(this@launch)
    }

    receiver.launch {
      val forwarder = InputForwarder(deployBlock, connectionState)
      forwarder(this@launch)
    }

    receiver.launch {
      val heartbeat = HeartbeatMonitor(connectionState)
      heartbeat(this@launch)
    }

    val flow = ClientFactory.getStateFlow(factory)
    val flowWrapper = ConnectionFlow(flow)

    // The launched jobs are children of receiver, not of this call, so they keep running however
    // long collection takes.
    flowWrapper.collect(ConnectionStateCollector)
  }
}
