/*
 * Holds two actions on the controller session's forwarded ports. One forwards the host port named
 * by a suggestion in the data context; the other opens a forwarded port in the browser on
 * localhost. Forwarding defines a per-client, direct, user-type configuration and adds the port
 * through PerClientPortForwardingManagerImpl, which validates the port and notifies listeners.
 * Both actions do nothing when their data key is absent.
 */
package com.jetbrains.rdserver.portForwarding.actions

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingDataKeys
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingSuggestion
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortAttributes
import com.jetbrains.rdserver.portForwarding.internal.PerClientPortForwardingManagerImpl
import com.jetbrains.rdserver.portForwarding.internal.PortPresentationImpl
import com.jetbrains.rdserver.unattendedHost.controllerSession

/** Forwards a suggested host port to the controller client. */
internal class ForwardPortAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val suggestion = e.dataContext.getData(PortForwardingDataKeys.SUGGESTION) ?: return
    // Without a project in the event, the action also stops here.
    forwardPortForSuggestion(suggestion, e.project ?: return)
  }

  companion object {
    /**
     * Looked up on each access, so it follows whichever session is the controller at that moment.
     */
    private val manager: PerClientPortForwardingManager get() = PerClientPortForwardingManager.getInstance(application.controllerSession)

    /**
     * Matches by target number, but only among ports whose configuration counts as forwarded.
     */
    fun isPortForwarded(hostPort: Int): Boolean =
      manager.ports.any { it.configuration.isForwardedPort && it.targetPortNumber == hostPort }

    fun forwardPortForSuggestion(suggestion: PortForwardingSuggestion, project: Project): ForwardedPort? {
      // This cast throws ClassCastException if the session's manager is another implementation.
      val impl = manager as PerClientPortForwardingManagerImpl
      // The USER port type keeps the port among those shown to the user, since isNonUserTcpPort is
      // false for it.
      val configuration = impl.definePerClientConfiguration(PortDirectionType.DIRECT, PortType.USER, ServerSocketPortAttributes(null))
      val result = impl.createDirectPort(suggestion.suggestedHostPort, configuration, PortPresentationImpl(), emptySet())
      // A failed validation gives null here rather than the failure result.
      return (result as? PortForwardingResult.Success)?.port
    }
  }
}

/** Opens a forwarded port in the browser, at the port that stands for it on this machine. */
internal class OpenInBrowserAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    openInBrowser(e.dataContext.getData(PortForwardingDataKeys.PORT) ?: return)
  }

  companion object {
    /**
     * Prefers the local counterpart port. Example: target 8080 with no counterpart opens localhost
     * at 8080; with counterpart 18080, it opens 18080.
     */
    fun openInBrowser(port: ForwardedPort) = BrowserUtil.browse("http://localhost:${port.counterpartPortNumber ?: port.targetPortNumber}")
  }
}
