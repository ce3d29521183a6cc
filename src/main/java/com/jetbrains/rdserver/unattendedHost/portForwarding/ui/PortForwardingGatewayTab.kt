/*
 * Shows the client's forwarded ports as a table in the control centre and applies edits back to
 * the port forwarding manager. getControl stores the session, fills a PortForwardingTabState from
 * the manager's ports and subscribes a listener that updates it. The apply button launches a
 * coroutine with the tab and the state. save then reconciles the rows with the manager, reading
 * the session that getControl set.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortListener
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortAttributes
import com.jetbrains.rd.ui.bedsl.button
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.CodeWithMePluginBundle
import com.jetbrains.rdserver.portForwarding.internal.PerClientPortForwardingManagerImpl
import com.jetbrains.rdserver.portForwarding.internal.TryForwardPortLambda
import com.jetbrains.rdserver.unattendedHost.customization.controlCenter.ControlCenterTab
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardPortUiDataFactory
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedReversePortUiData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The control centre's tab of forwarded ports: a row each, and a button that applies the rows. */
internal class PortForwardingGatewayTab : ControlCenterTab {
  override val title: String get() = CodeWithMePluginBundle.message("port.forwarding.tab")

  /**
   * Reading it before the first getControl throws UninitializedPropertyAccessException.
   */
  private lateinit var session: ClientAppSession

  override fun getControl(lifetime: Lifetime, session: ClientAppSession): BeControl {
    this.session = session
    val state = PortForwardingTabState()
    val connection = ApplicationManager.getApplication().messageBus.connect()
    connection.subscribe(PerClientPortListener.TOPIC, PortForwardingTabStateUpdater(lifetime, state))
    // Disposing the connection when the lifetime ends stops the listener from updating this state.
    lifetime.onTermination { connection.dispose() }
    PerClientPortForwardingManager.getInstance(session).ports.forEach { state.addForwardedPort(ForwardPortUiDataFactory.createUiDataFromForwardedPort(lifetime, it)) }
    val columns = PortForwardingBackendControlCenterColumns.entries.toSet()
    return verticalGrid {
      for (port in state.allForwardedPorts) row { horizontalGrid { port.asLineInTable(lifetime, columns).forEach { column { it } } } }
      row {
        button(CodeWithMePluginBundle.message("port.forwarding.apply"), lifetime) {
          CoroutineScope(Dispatchers.Default).launch { ApplyButtonCoroutine(this@PortForwardingGatewayTab, state)(this) }
        }
      }
    }
  }

  /** Forwards the rows that have no port yet, and stops forwarding the ports that have no row any more. */
  suspend fun save(state: PortForwardingTabState) {
    // Fails with ClassCastException for any other manager implementation.
    val manager = PerClientPortForwardingManager.getInstance(session) as PerClientPortForwardingManagerImpl
    // isSaving is cleared in finally, even if forwarding throws.
    state.isSaving = true
    try {
      // Ports are matched to rows by identity, and a port that no row holds is removed: rows
      // holding port A and a new 3000 keep A and drop any port B.
      for (port in manager.ports) if (state.allForwardedPorts.none { it.forwardedPortProperty.value === port }) manager.removePort(port)
      for (row in state.allForwardedPorts) {
        // Rows already bound to a port are skipped, as are rows without a valid port number.
        if (row.forwardedPortProperty.value != null) continue
        val portNumber = row.portToForwardOrNull ?: continue
        // Any row that is not a reverse row, exposed rows included, is forwarded as DIRECT.
        val direction = if (row is ForwardedReversePortUiData) PortDirectionType.REVERSED else PortDirectionType.DIRECT
        TryForwardPortLambda(manager, direction, PortType.USER, ServerSocketPortAttributes(row.preferedServerSocketPortNumberOrNull),
                             { it.name = row.nameProperty.value }, portNumber, emptySet())()
      }
      // Reached only when no step threw, so a failed pass stays marked unsaved.
      state.hasUnsavedChanges.set(false)
    }
    finally {
      state.isSaving = false
    }
  }
}
