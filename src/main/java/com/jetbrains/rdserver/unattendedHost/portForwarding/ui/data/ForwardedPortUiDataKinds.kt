/*
 * Gives the three kinds of port row, direct, reverse and exposed, their labels, the control for
 * each side, and the fields that the port to forward and the preferred server socket port are read
 * from. In each kind, setting targetPortValueProperty copies the text into the local or remote
 * port property on the target side. onReset fills the counterpart side from a forwarded port.
 * ForwardPortUiDataFactory picks the kind from a forwarded port's configuration and calls reset on
 * the new row.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rdserver.CodeWithMePluginBundle

/** A host port forwarded to the client: the host port is the target, the client's port its counterpart. */
internal class ForwardedDirectPortUiData(lifetime: Lifetime, forwardedPort: ForwardedPort? = null) : ForwardedPortUiData(lifetime, forwardedPort) {
  override val name: String get() = CodeWithMePluginBundle.message("port.forwarding.direct")
  override val targetPortPrefix: String get() = CodeWithMePluginBundle.message("port.forwarding.host")
  override val counterpartPortPrefix: String get() = CodeWithMePluginBundle.message("port.forwarding.client")
  override val targetPortValueProperty: IProperty<String?> = Property(null)
  override val counterpartPortValueProperty: IProperty<String?> = Property(null)
  /**
   * Follows isReadOnlyProperty, so the row turns editable or read-only as that property changes.
   */
  override val isReadOnly: Boolean get() = isReadOnlyProperty.value

  override fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = remotePortTextBox
  override fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = localPortUrl

  /**
   * The host-side remote text box holds the port to forward, and the client's local port is the
   * preferred server socket port.
   */
  override val portToForwardOrNull: Int? get() = getValidPortNumberOrNull(remotePortValueProperty.value)
  override val preferedServerSocketPortNumberOrNull: Int? get() = getValidPortNumberOrNull(localPortValueProperty.value)

  init {
    // A target of "8080" becomes remotePortValueProperty "8080", which portToForwardOrNull reads;
    // a null target becomes "".
    targetPortValueProperty.advise(lifetime) { remotePortValueProperty.set(it.orEmpty()) }
  }

  override fun onReset(forwardedPort: ForwardedPort) {
    // A forwarded port with no counterpart number clears the local field to "".
    localPortValueProperty.set(forwardedPort.counterpartPortNumber?.toString().orEmpty())
  }
}

/** A client port forwarded to the host: the client's port is the target, the host port its counterpart. */
internal class ForwardedReversePortUiData(lifetime: Lifetime, forwardedPort: ForwardedPort? = null) : ForwardedPortUiData(lifetime, forwardedPort) {
  override val name: String get() = CodeWithMePluginBundle.message("port.forwarding.reverse")
  override val targetPortPrefix: String get() = CodeWithMePluginBundle.message("port.forwarding.client")
  override val counterpartPortPrefix: String get() = CodeWithMePluginBundle.message("port.forwarding.host")
  override val targetPortValueProperty: IProperty<String?> = Property(null)
  override val counterpartPortValueProperty: IProperty<String?> = Property(null)
  override val isReadOnly: Boolean get() = isReadOnlyProperty.value

  override fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = localPortUrl
  override fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = remotePortTextBox

  /**
   * Mirrors the direct row: the local side is forwarded and the remote side is the preferred
   * server socket port.
   */
  override val portToForwardOrNull: Int? get() = getValidPortNumberOrNull(localPortValueProperty.value)
  override val preferedServerSocketPortNumberOrNull: Int? get() = getValidPortNumberOrNull(remotePortValueProperty.value)

  init {
    // Target text goes to the local port property, which is the client side for this kind.
    targetPortValueProperty.advise(lifetime) { localPortValueProperty.set(it.orEmpty()) }
  }

  override fun onReset(forwardedPort: ForwardedPort) {
    // Clears the remote field when the forwarded port has no counterpart number.
    remotePortValueProperty.set(forwardedPort.counterpartPortNumber?.toString().orEmpty())
  }
}

/** A host port published at a URL: the host port is the target, the URL its counterpart. */
internal class ForwardedExposedPortUiData(lifetime: Lifetime, forwardedPort: ForwardedPort? = null) : ForwardedPortUiData(lifetime, forwardedPort) {
  override val name: String get() = CodeWithMePluginBundle.message("port.forwarding.exposed")
  override val targetPortPrefix: String get() = CodeWithMePluginBundle.message("port.forwarding.host")
  override val counterpartPortPrefix: String get() = CodeWithMePluginBundle.message("port.forwarding.url")
  override val targetPortValueProperty: IProperty<String?> = Property(null)
  override val counterpartPortValueProperty: IProperty<String?> = Property(null)
  /**
   * Always read-only, whatever isReadOnlyProperty holds.
   */
  override val isReadOnly: Boolean get() = true

  override fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = remotePortTextBox
  override fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = localPortUrl

  override val portToForwardOrNull: Int? get() = getValidPortNumberOrNull(remotePortValueProperty.value)
  /**
   * An exposed row has no preferred server socket port.
   */
  override val preferedServerSocketPortNumberOrNull: Int? get() = null

  init {
    targetPortValueProperty.advise(lifetime) { remotePortValueProperty.set(it.orEmpty()) }
  }

  /**
   * Leaves both port fields as they are.
   */
  override fun onReset(forwardedPort: ForwardedPort) {}
}

internal object ForwardPortUiDataFactory {
  fun createUiDataFromForwardedPort(lifetime: Lifetime, port: ForwardedPort): ForwardedPortUiData = when {
    // Reversed is checked before exposed, so a configuration that is both becomes a reverse row;
    // anything else becomes a direct row.
    port.configuration.isPerClientReversedForwardedPort -> ForwardedReversePortUiData(lifetime, port)
    port.configuration.isExposedPort -> ForwardedExposedPortUiData(lifetime, port)
    else -> ForwardedDirectPortUiData(lifetime, port)
  }.apply { reset() }
}
