/*
 * Gives one shared sink that writes connection states into the session that is current at each
 * call.
 */
package com.jetbrains.thinclient.connection.state

import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.connection.ConnectionSession
import java.net.URI

object ConnectionDefaults {
  val stateSink = ConnectionStateSink()
}

/** Records the state of the current session's connection. */
class ConnectionStateSink {
  /**
   * Looked up on every call, so a session set up later becomes the target; the call throws while
   * none is set up.
   */
  fun session(): ConnectionSession = ConnectionSession.ensureSessionCreated()

  fun setState(state: ConnectionStateKind) = session().connectionState().set(state)

  fun connectTo(authority: URI) = setState(ConnectionStateKind.Connecting)

  fun terminateThinClient(reason: ConnectionStateKind.Terminated) = setState(reason)
}
