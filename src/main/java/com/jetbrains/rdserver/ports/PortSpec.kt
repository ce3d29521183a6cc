package com.jetbrains.rdserver.ports

/** How the host picks the port it listens on. */
sealed interface PortSpec

/** This port and no other. */
data class FixedPort(val port: Int) : PortSpec

/** A preferred port; when it is taken, the host listens on the next free one above it. */
data class HostPort(val preferred: Int) : PortSpec

object PredefinedPort {
  val DEFAULT = HostPort(5990)
}

object HostPorts {
  val UNATTENDED = HostPort(5991)
}
