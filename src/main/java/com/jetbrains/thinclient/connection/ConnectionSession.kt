/*
 * Keeps one process-wide current session, which setupConnectionSession replaces whole, and holds
 * its connection state as a state flow.
 */
package com.jetbrains.thinclient.connection

import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

/** The client's session with the host it was started for, and where its connection stands. */
class ConnectionSession private constructor(val address: String) {
  private val state = ConnectionStateHolder()

  fun connectionState(): ConnectionStateHolder = state

  companion object {
    /**
     * Volatile, so a session set on one thread is seen by ensureSessionCreated on others.
     */
    @Volatile private var current: ConnectionSession? = null

    fun setupConnectionSession(address: String) {
      current = ConnectionSession(address)
    }

    fun ensureSessionCreated(): ConnectionSession = current ?: error("no connection session is set up")
  }
}

class ConnectionStateHolder {
  /**
   * Starts as null and flow() filters the null out, so collectors see nothing before the first set
   * and then only the latest state.
   */
  private val kind = MutableStateFlow<ConnectionStateKind?>(null)

  fun set(state: ConnectionStateKind) {
    kind.value = state
  }

  fun flow(): Flow<ConnectionStateKind> = kind.filterNotNull()
}
