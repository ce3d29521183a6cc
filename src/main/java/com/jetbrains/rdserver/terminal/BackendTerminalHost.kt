package com.jetbrains.rdserver.terminal

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.terminal.ui.TtyConnector
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import org.jetbrains.plugins.terminal.ShellTerminalWidget
import java.util.concurrent.CopyOnWriteArrayList

/** A terminal's connector on the host, which clients can be bound to, under a protocol session id. */
class BackendTtyConnector(private val delegate: TtyConnector) : TtyConnector by delegate {
  val shared: Property<Boolean> = Property(false)
  @Volatile var sessionId: String? = null

  init {
    connectors.add(this)
  }

  override fun close() {
    connectors.remove(this)
    delegate.close()
  }

  companion object {
    internal val connectors = CopyOnWriteArrayList<BackendTtyConnector>()
  }
}

/** A bound terminal as a client sees it: where it is scrolled to. */
class TerminalSessionModel {
  val scroll: Property<Int> = Property(0)
}

class TerminalModel {
  val sessions: ViewableMap<String, TerminalSessionModel> = ViewableMap()
}

/** The terminals bound to one client's session in a project, by protocol session id; a guest that joins gets those open. */
@Service
class BackendTerminalHost(private val session: ClientProjectSession) {
  val terminalModel = TerminalModel()
  private val widgets = HashMap<String, ShellTerminalWidget>()

  init {
    ApplicationManager.getApplication().invokeLater {
      if (!session.project.isDisposed) BackendTerminalManager.getInstance(session.project).connectClientToAllTerminals(session)
    }
  }

  /** Binds the terminal, unless the client has no terminal access. */
  fun bind(widget: ShellTerminalWidget, connector: BackendTtyConnector) {
    val id = connector.sessionId ?: return
    if (ClientPermissionManager.getInstance(session).terminalAccess == TerminalAccessLevel.Disabled) return
    synchronized(widgets) { widgets[id] = widget }
    terminalModel.sessions[id] = TerminalSessionModel()
    BackendTerminalManager.getInstance(session.project).updateTerminalSharingState(widget, true)
  }

  fun isSessionBound(sessionId: String): Boolean = synchronized(widgets) { sessionId in widgets }

  companion object {
    fun getInstance(session: ClientProjectSession): BackendTerminalHost = session.getService(BackendTerminalHost::class.java)

    /** The host's terminal connectors that clients can be bound to. */
    fun connectors(): List<BackendTtyConnector>? = BackendTtyConnector.connectors
    fun getConnectors(): List<BackendTtyConnector>? = connectors()
  }
}

/** Sharing a terminal is offered while guests are connected to the project. */
fun isSharingTerminalActionsAvailable(project: Project): Boolean =
  BackendTerminalHost.connectors() != null && com.intellij.cwm.plugin.common.users.UserManager.getInstance(project).hasGuests.value
