package com.jetbrains.rdserver.terminal

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.terminal.JBTerminalWidget
import com.intellij.terminal.ui.TerminalWidget
import com.jetbrains.rd.platform.util.noReenter
import com.jetbrains.rdserver.CodeWithMePluginBundle
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls
import org.jetbrains.plugins.terminal.ShellTerminalWidget
import org.jetbrains.plugins.terminal.TerminalToolWindowManager
import javax.swing.JLabel

@Service(Service.Level.PROJECT)
class BackendTerminalManager(private val project: Project) {
  val terminalCreationInProcess = Any()

  init {
    // All terminals are shared: each one the project opens gets a backend connector and is bound under a new id.
    TerminalToolWindowManager.getInstance(project).addNewTerminalSetupHandler({ widget ->
      widget.ttyConnectorAccessor.executeWithTtyConnector { connector ->
        if (connector is BackendTtyConnector) return@executeWithTtyConnector
        widget.ttyConnectorAccessor.ttyConnector = BackendTtyConnector(connector)
        // A terminal that createWidgetForSpecificId makes is bound there, under the id it is given.
        noReenter(terminalCreationInProcess) { bindTerminal(project, widget) }
      }
    }, project)
  }

  companion object {
    private val LOG = Logger.getInstance(BackendTerminalManager::class.java)

    fun getInstance(project: Project): BackendTerminalManager = project.getService(BackendTerminalManager::class.java)

    /** Shows on the terminal that it can be shared, until [parentDisposable] is disposed. */
    fun addShareTerminalLabel(widget: TerminalWidget, parentDisposable: Disposable) {
      val component = JBTerminalWidget.asJediTermWidget(widget) ?: return
      val label = JLabel(CodeWithMePluginBundle.message("terminal.share.suggestion"))
      component.add(label)
      Disposer.register(parentDisposable) { component.remove(label) }
    }
    // Shared across all projects, so ids stay distinct within this process even when projects
    // differ.
    private var nextSessionIdIndex = 0

    @ApiStatus.Internal
    fun createSessionId(): String {
      // With a local id value of "Host", successive calls give "Host#0", "Host#1", and so on.
      return "${ClientId.localId.value}#${nextSessionIdIndex++}"
    }

    /**
     * A helper method to bind an existing terminal widget to the backend terminal processes,
     * allowing subsequent sharing with other clients
     *
     * @param sessionId - it's a rd protocol session id. If sessionId is not set, we'll generate it ourselves
     */
    fun bindTerminal(project: Project, widget: TerminalWidget, sessionId: String? = null) {
      // Only shell widgets can be bound. Any other widget is logged and left unbound.
      val shellTerminalWidget = JBTerminalWidget.asJediTermWidget(widget) as? ShellTerminalWidget
      if (shellTerminalWidget == null) {
        LOG.warn("Skipping binding of widget $widget, because JBTerminalWidget.asJediTermWidget(widget) returned null")
        return
      }
      // Connectors that are not BackendTtyConnector are ignored. The id is stored on the connector
      // before binding, so later isSessionBound checks can find this terminal.
      widget.ttyConnectorAccessor.executeWithTtyConnector { connector ->
        val backendTtyConnector = connector as? BackendTtyConnector ?: return@executeWithTtyConnector
        val effectiveUUID = sessionId ?: createSessionId()
        backendTtyConnector.sessionId = effectiveUUID
        // Binds to the remote sessions present now. Clients that join later are bound through
        // connectClientToAllTerminals.
        ClientSessionsUtil.forEachSession(project, ClientKind.REMOTE) { session ->
          val host = BackendTerminalHost.getInstance(session)
          host.bind(shellTerminalWidget, backendTtyConnector)
        }
      }
    }
  }

  /**
   * noReenter on terminalCreationInProcess keeps a nested call from starting a second creation
   * while one is running.
   */
  fun createWidgetForSpecificId(sessionId: String, @Nls sessionName: String?, shellCommand: List<String>?) = noReenter(terminalCreationInProcess) {
    // All sessions are considered to be shared, so we don't need to start sharing the terminal
    val widget = TerminalToolWindowManager.getInstance(project)
      .createNewSession(null, sessionName, shellCommand, true, false)
    // The caller's sessionId is passed on, so the connector keeps that protocol id instead of a
    // generated one.
    bindTerminal(project, widget, sessionId)
  }

  /**
   * Tags the terminal's tab as shared while it is shared with connected guests, and untags it otherwise.
   */
  fun updateTerminalSharingPresentation(widget: TerminalWidget) {
    val shared = (widget.ttyConnector as? BackendTtyConnector)?.shared?.value == true
    val tag = if (shared && UserManager.getInstance(project).hasGuests.value) CodeWithMePluginBundle.message("terminal.shared.tag") else null
    val oldTag = widget.terminalTitle.tag
    widget.terminalTitle.change { this.tag = tag }
    val content = TerminalToolWindowManager.getInstance(project).getContainer(widget)?.content ?: return
    val name = oldTag?.let { content.displayName.removeSuffix(" ($it)") } ?: content.displayName
    content.displayName = tag?.let { "$name ($it)" } ?: name
  }

  fun updateTerminalSharingState(widget: TerminalWidget, shared: Boolean) {
    (widget.ttyConnector as? BackendTtyConnector)?.shared?.set(shared)
    updateTerminalSharingPresentation(widget)
  }

  /**
   * @deprecated All terminals are shared, so you can just create a widget using [TerminalToolWindowManager]
   * or use [createWidgetForSpecificId] if you need to have a specific protocol session id
   *
   */
  @ApiStatus.ScheduledForRemoval
  @Deprecated("All terminals are shared, so you can just create a widget using TerminalToolWindowManager " +
              "or use createWidgetForSpecificId(String, String) if you need to have a specific protocol session id")
  fun createNewSharedTerminal(sessionId: String, @Nls sessionName: String?) {
    createWidgetForSpecificId(sessionId, sessionName, null)
  }

  /**
   * @deprecated All terminals are shared, so this does nothing, if you need to have a specific protocol
   * session id for the terminal, you can use [createWidgetForSpecificId]
   */
  @ApiStatus.ScheduledForRemoval
  @Deprecated("All terminals are shared, so this does nothing, if you need to have a specific protocol session id " +
              "for the terminal, you can use createWidgetForSpecificId(String, String)")
  fun shareTerminal(widget: TerminalWidget, sessionId: String) {
  }

  /**
   * @deprecated All terminals are shared, so this does nothing, if you need to have a specific protocol
   * session id for the terminal, you can use [createWidgetForSpecificId]
   */
  @ApiStatus.ScheduledForRemoval
  @Deprecated("All terminals are shared, so this does nothing, if you need to have a specific protocol session id " +
              "for the terminal, you can use createWidgetForSpecificId(String, String)")
  fun shareTerminal(widget: ShellTerminalWidget, sessionId: String) {
  }

  /**
   * @deprecated All terminals are shared, so this does nothing
   */
  @ApiStatus.ScheduledForRemoval
  @Deprecated("All terminals are shared, so this does nothing")
  fun stopSharingTerminal(widget: TerminalWidget) {
  }

  /**
   * @deprecated All terminals are shared, use [connectClientToAllTerminals] instead
   */
  @ApiStatus.ScheduledForRemoval
  @Deprecated(
    message = "All terminals are shared, use connectClientToAllTerminals(ClientProjectSession) instead",
    ReplaceWith("connectClientToAllTerminals(ClientProjectSession)"),
  )
  fun connectClientToAllSharedTerminals(session: ClientProjectSession) {
    connectClientToAllTerminals(session)
  }

  /**
   * Iterates over all terminals and binds them to the client session.
   */
  fun connectClientToAllTerminals(session: ClientProjectSession) {
    // This filter guarantees that the non-null assertion below holds for every widget in the loop.
    val widgets = TerminalToolWindowManager.getInstance(project).terminalWidgets
      .filter { ShellTerminalWidget.asShellJediTermWidget(it) != null }
    for (widget in widgets) {
      val connector = widget.ttyConnector as? BackendTtyConnector ?: continue
      // Terminals never given an id by bindTerminal cannot be matched by the host and are skipped.
      val sessionId = connector.sessionId ?: continue
      val host = BackendTerminalHost.getInstance(session)
      // A terminal already bound to this client is skipped, so calling this again never binds it
      // twice.
      if (host.isSessionBound(sessionId)) continue
      val shellJediTermWidget = ShellTerminalWidget.asShellJediTermWidget(widget)!!
      host.bind(shellJediTermWidget, connector)
    }
  }
}
