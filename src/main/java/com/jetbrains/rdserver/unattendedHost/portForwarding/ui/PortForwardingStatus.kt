package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.icons.AllIcons
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rdserver.CodeWithMePluginBundle
import javax.swing.Icon

/** Where forwarding a port stands. */
sealed class PortForwardingStatus {
  object Success : PortForwardingStatus()

  object Pending : PortForwardingStatus() {
    val defaultIcon: Icon get() = AllIcons.General.Warning

    fun getMessage(port: ForwardedPort?): String =
      if (port == null) CodeWithMePluginBundle.message("port.forwarding.pending")
      else CodeWithMePluginBundle.message("port.forwarding.pending.port", port.targetPortNumber)
  }

  data class Error(val reason: String) : PortForwardingStatus()
}

/** A port row's status and the icon that shows it. */
class PortForwardingStatusProperty {
  val status: IProperty<PortForwardingStatus> = Property(PortForwardingStatus.Pending)
  val icon: IProperty<Icon?> = Property(null)
}

/** The columns of the port table in the control centre. */
enum class PortForwardingBackendControlCenterColumns {
  STATUS, TARGET_PORT_PREFIX_TEXT, TARGET_PORT_VALUE, ARROW_TEXT, COUNTERPART_PORT_PREFIX_TEXT, COUNTERPART_PORT_VALUE, NAME
}
