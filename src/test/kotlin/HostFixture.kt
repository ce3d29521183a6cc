/*
 * The helpers work on the live project manager and the application's ClientSessionsManager:
 * connectClient registers an app session and then a project session on it, and close removes every
 * app session and the project's sessions before the project is disposed.
 */
import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.MapDataContext
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManagerImpl
import com.intellij.openapi.util.Disposer
import com.intellij.terminal.ui.TerminalWidget
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rdserver.core.RemoteAppSession
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.permissions.PermissionModel
import org.jetbrains.plugins.terminal.TerminalToolWindowManager
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.nio.file.Files
import javax.swing.JButton
import javax.swing.SwingUtilities

/** Test helpers that act for the host and its clients: a project, a remote client, a terminal, an action event. */
object HostFixture {
  /**
   * Each call opens a fresh temporary directory, so two projects never share files.
   */
  fun openProject(): Project = ProjectManagerImpl.instance().openProject(Files.createTempDirectory("project"))

  fun close(project: Project) {
    // Every app session goes, not only those of this project; the list is copied first so
    // unregistering does not change the collection being walked.
    ClientSessionsManager.appSessions.toList().forEach { ClientSessionsManager.unregister(it) }
    ClientSessionsManager.projectSessions.filter { it.project === project }.forEach { ClientSessionsManager.unregister(it) }
    // The project is disposed only after its sessions are unregistered.
    Disposer.dispose(project)
  }

  /** A remote client with [permissions] that joins [project]. */
  fun connectClient(project: Project, name: String = "guest", controller: Boolean = false,
                    permissions: PermissionModel = PermissionModel()): RemoteProjectSession {
    // The app session is registered before its permissions are set and before the project session
    // that wraps it is made.
    val app = RemoteAppSession(ClientId(name), Protocol(name), controller).also { ClientSessionsManager.register(it) }
    ClientPermissionManager.getInstance(app).model = permissions
    return RemoteProjectSession(project, app).also { ClientSessionsManager.register(it) }
  }

  /** A new terminal of [project], as its user opens one. */
  fun openTerminal(project: Project): TerminalWidget = TerminalToolWindowManager.getInstance(project).createShellWidget(null, "Local", true, false)

  /**
   * The project is always put under PROJECT, even when null; a pair in data with the same key
   * comes later in mapOf and replaces it. The presentation is a clone of the action's template, so
   * the event never alters the action's own, or a fresh one when no action is given.
   */
  fun event(project: Project?, vararg data: Pair<DataKey<*>, Any?>, input: InputEvent? = null, action: AnAction? = null): AnActionEvent =
    AnActionEvent(input, MapDataContext(mapOf(CommonDataKeys.PROJECT to project, *data)), "test",
                  action?.templatePresentation?.clone() ?: com.intellij.openapi.actionSystem.Presentation())

  /**
   * A single click (count 1) at x=1, y=1 on a throwaway button, with no modifiers and a zero
   * timestamp.
   */
  fun click(): InputEvent = MouseEvent(JButton(), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)

  /** Waits until the event dispatch thread has run what was queued on it. */
  fun flushEdt() = SwingUtilities.invokeAndWait {}
}
