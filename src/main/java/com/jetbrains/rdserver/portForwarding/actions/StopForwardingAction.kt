/*
 * A context action that stops forwarding the port found in the action's data context. update shows
 * the action only when that port's configuration counts as forwarded. actionPerformed checks the
 * same condition again, then picks a path by configuration type: a per-client TCP forwarding is
 * removed through the manager tied to the controller session, and any other port is deleted from
 * the current project's persisted ports.
 */
package com.jetbrains.rdserver.portForwarding.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.util.getApplication
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingDataKeys
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isForwardedPort
import com.jetbrains.rdserver.portForwarding.persist.PerProjectPortForwardingPersistentService
import com.jetbrains.rdserver.unattendedHost.getControllerSession

internal class StopForwardingAction : DumbAwareAction() {
  /**
   * Runs update on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    // With no port in the context, update returns early and leaves the presentation as it was.
    val forwardedPort = e.dataContext.getData(PortForwardingDataKeys.PORT) ?: return

    e.presentation.isVisible = forwardedPort.configuration.isForwardedPort
    e.presentation.text = PlatformSplitBundle.message("")
  }

  override fun actionPerformed(e: AnActionEvent) {
    val port = e.dataContext.getData(PortForwardingDataKeys.PORT) ?: return
    // Repeats the visibility check from update, so a port that is not forwarded is left as it is.
    if (!port.configuration.isForwardedPort) return

    if (port.configuration is PortConfiguration.PerClientTcpForwarding) {
      val session = getControllerSession(getApplication())
      PerClientPortForwardingManager.getInstance(session).removePort(port)
    }
    else {
      // When the event has no project, nothing is deleted.
      e.project?.let { PerProjectPortForwardingPersistentService.getInstance(it).deletePersistedPort(port) }
    }
  }
}
