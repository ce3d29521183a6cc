/*
 * ConnectionFlow picks one outcome, and perform carries it out. A redirect does nothing. A direct
 * connection opens a socket on the IO dispatcher and records Connected. If that fails, it closes
 * the host lock's channel and records a termination through ConnectionFlow.fail.
 */
package com.jetbrains.thinclient.connection.outcome

import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.connection.ConnectionFlow
import com.jetbrains.thinclient.connection.ConnectionSession
import com.jetbrains.thinclient.link.ConnectionFlowArguments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.channels.FileLock

sealed class ConnectionOutcome(val arguments: ConnectionFlowArguments) {
  abstract suspend fun perform()
}

/** Another client process serves this host: nothing to do here. */
class ConnectionRedirect(arguments: ConnectionFlowArguments) : ConnectionOutcome(arguments) {
  override suspend fun perform() {}
}

/** Connects to the host at the link's authority; the session's state tells how it went. */
class DirectConnection(arguments: ConnectionFlowArguments, private val lock: FileLock) : ConnectionOutcome(arguments) {
  /**
   * Set only once connect returns, so it stays null when connecting fails.
   */
  @Volatile var socket: Socket? = null
    private set

  override suspend fun perform() = withContext(Dispatchers.IO) {
    val authority = arguments.authority
    try {
      socket = Socket().apply { connect(InetSocketAddress(authority.host, authority.port), CONNECT_TIMEOUT_MS) }
      ConnectionSession.ensureSessionCreated().connectionState().set(ConnectionStateKind.Connected)
    }
    catch (e: IOException) {
      // Closing the lock's channel frees the host's lock file, so another client process can take
      // the host.
      lock.channel().close()
      ConnectionFlow.fail("cannot connect to $authority: ${e.message}")
    }
  }

  companion object {
    /**
     * Ten seconds; a host that does not accept in time throws a SocketTimeoutException, which the
     * IOException branch handles.
     */
    private const val CONNECT_TIMEOUT_MS = 10_000
  }
}
