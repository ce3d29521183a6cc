/*
 * Keeps the port forwarding tab's UI state in step with per-client port events. Each callback
 * first skips technical, non-user TCP ports. It then finds the matching ForwardedPortUiData in the
 * state list for that port's kind and sets one of its reactive properties, or adds or removes the
 * entry. Events for ports with no matching entry are dropped, and a few of those cases are logged.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortListener
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rdserver.portForwarding.utils.ForwardedPortUtil
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardPortUiDataFactory
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import javax.swing.Icon

class PortForwardingTabStateUpdater(private val lifetime: Lifetime,
                                    private val state: PortForwardingTabState) : PerClientPortListener {
  override fun portAdded(session: ClientAppSession, port: ForwardedPort) {
    // Do not display technical ports.
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    // While the state is saving, new ports are not added; the other callbacks still apply their
    // updates.
    if (state.isSaving) return

    // Already shown in the tab
    val data = findForwardedPortUiDataForPort(port)
    // A second add for the same target port number keeps the existing entry, so no duplicate row
    // is created.
    if (data != null) {
      return
    }

    // The new entry is bound to the lifetime passed to this updater, not to the session that
    // raised the event.
    val newData = ForwardPortUiDataFactory.createUiDataFromForwardedPort(lifetime, port)
    state.addForwardedPort(newData)
  }

  override fun portRemoved(session: ClientAppSession, port: ForwardedPort) {
    // Do not display technical ports.
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    val data = findForwardedPortUiDataForPort(port)

    // Removing a port that was never shown only logs and changes nothing.
    if (data == null) {
      logger.info("Failed to find ForwardedPortUIData to remove")
      return
    }

    state.removeForwardedPort(data)
  }

  override fun nameChanged(session: ClientAppSession, port: ForwardedPort, oldName: String?, newName: String?) {
    // Do not display technical ports.
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    val data = findForwardedPortUiDataForPort(port) ?: return
    val nameProperty: IProperty<String> = data.nameProperty

    // The property holds a non-null String, so a null name clears the shown name to empty.
    val safeName = newName ?: ""
    nameProperty.set(safeName)
  }

  override fun descriptionChanged(session: ClientAppSession, port: ForwardedPort, oldDescription: String?, newDescription: String?) {
    // Do not display technical ports.
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    val descriptionProperty: IProperty<String> = findForwardedPortUiDataForPort(port)?.descriptionProperty ?: return

    val safeDescription = newDescription ?: ""
    descriptionProperty.set(safeDescription)
  }

  override fun iconChanged(session: ClientAppSession, port: ForwardedPort, oldIcon: Icon?, newIcon: Icon?) {
    // Do not display technical ports.
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    // A null icon returns early and keeps the previous icon, unlike name and description, which
    // are cleared.
    val icon = newIcon ?: return
    val iconProperty: IProperty<Icon?> =
      findForwardedPortUiDataForPort(port)?.statusProperty?.icon ?: return

    iconProperty.set(icon)
  }

  override fun tooltipChanged(session: ClientAppSession, port: ForwardedPort, oldTooltip: String?, newTooltip: String?) {
    // Do not display technical ports.
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    val tooltipProperty: Property<String> = findForwardedPortUiDataForPort(port)?.tooltipProperty ?: return
    tooltipProperty.set(newTooltip.orEmpty())
  }

  override fun becameReadOnly(session: ClientAppSession, port: ForwardedPort, reason: String?) {
    // Do not display technical ports.
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    val data = findForwardedPortUiDataForPort(port)
    if (data == null) {
      logger.info("Failed to find ForwardedPortUiData for made readonly port")
      return
    }

    data.isReadOnlyProperty.set(true)
    // The reason replaces any earlier tooltip; a null reason clears it.
    data.tooltipProperty.set(reason.orEmpty())
  }

  override fun exposedUrlChanged(session: ClientAppSession, port: ForwardedPort, newUrl: String) {
    // Do not display technical ports.
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    val localPortValueProperty: Property<String> = findForwardedPortUiDataForPort(port)?.localPortValueProperty ?: return
    // For this event the URL goes into the local port value, so that column shows the URL text.
    localPortValueProperty.set(newUrl)
  }

  override fun stateChanged(session: ClientAppSession, port: ForwardedPort, newState: ServerSocketPortState) {
    // Do not display technical ports.
    if (ForwardedPortUtil.isNonUserTcpPort(port)) return

    val data = findForwardedPortUiDataForPort(port)
    // An unknown port is ignored silently here, with no log.
    data?.updateStateDependentData(newState)
  }

  private fun findForwardedPortUiDataForPort(port: ForwardedPort): ForwardedPortUiData? {
    // Per-client reversed is checked before exposed, so a port that meets both tests is looked up
    // only in the reverse list.
    val data = when {
      port.configuration.isPerClientReversedForwardedPort -> state.reverseForwardPorts
      port.configuration.isExposedPort -> state.exposedPorts
      else -> state.directForwardPorts
    }.find {
      // An entry matches on its forwarded port's target number or on its remote port text parsed
      // as an int. For example, remote text "8080" matches target port 8080, while non-numeric
      // text parses to null and never matches. The first match wins.
      val data = (it.forwardedPortProperty.value?.targetPortNumber == port.targetPortNumber) ||
                 (it.remotePortValueProperty.value.toIntOrNull()?.equals(port.targetPortNumber) == true)
      data
    }

    logger.info("findForwardedPortUiDataForPort data name: ${data?.name} portValue:${data?.forwardedPortProperty?.value}")
    return data
  }

  companion object {
    private val logger: Logger = Logger.getInstance(Companion::class.java)
  }

}
