package com.jetbrains.rd.platform.codeWithMe.comms.state

/** Where the client's connection to the host stands. */
sealed class ConnectionStateKind {
  object Connecting : ConnectionStateKind()
  object Connected : ConnectionStateKind()
  data class Terminated(val exitCode: Int, val message: String) : ConnectionStateKind()
}
