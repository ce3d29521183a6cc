package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

/** The port a forwarded port's server socket wants, if any. */
data class ServerSocketPortAttributes(val preferredPortNumber: Int?)

/** Whether a forwarded port's server socket got its port. */
sealed class ServerSocketPortState {
  object NotAssigned : ServerSocketPortState()
  data class Assigned(val port: Int) : ServerSocketPortState()
  data class FailedToAssign(val reason: String) : ServerSocketPortState()
}
