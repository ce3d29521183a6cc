package com.jetbrains.rdserver.portForwarding.utils

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType

object ForwardedPortUtil {
  /** A TCP port that the product forwards for itself, which the user is not shown. */
  fun isNonUserTcpPort(port: ForwardedPort): Boolean = when (val configuration = port.configuration) {
    is PortConfiguration.PerClientTcpForwarding -> configuration.portType != PortType.USER
    is PortConfiguration.GlobalTcpForwarding -> configuration.portType != PortType.USER
    is PortConfiguration.UrlExposure -> false
  }
}
