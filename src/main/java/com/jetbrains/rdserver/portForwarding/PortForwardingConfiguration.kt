package com.jetbrains.rdserver.portForwarding

object PortForwardingConfiguration {
  /** The TCP ports a user may forward. */
  val validPortsRange: IntRange = 1..65535
}
