// Stand-in for the bundled terminal plugin: org.jetbrains.plugins.terminal.
package org.jetbrains.plugins.terminal

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.terminal.JBTerminalWidget
import com.intellij.terminal.ui.TerminalWidget
import com.intellij.terminal.ui.TtyConnector
import com.intellij.ui.content.Content
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** A terminal widget that runs a shell. */
open class ShellTerminalWidget : JBTerminalWidget() {
  companion object {
    @JvmStatic fun asShellJediTermWidget(widget: TerminalWidget): ShellTerminalWidget? = widget as? ShellTerminalWidget
  }
}

/** The connector of a shell process on this machine. */
class LocalShellTtyConnector(command: List<String>, workingDirectory: String?) : TtyConnector {
  private val process = ProcessBuilder(command).directory(workingDirectory?.let(::File)).redirectErrorStream(true).start()

  override fun isConnected(): Boolean = process.isAlive
  override fun write(bytes: ByteArray) = process.outputStream.run { write(bytes); flush() }
  override fun close() {
    process.destroy()
  }
}

class TerminalContainer(val content: Content, val widget: TerminalWidget)

/** The Terminal tool window of a project: its terminals, each in a tab. */
@Service(Service.Level.PROJECT)
class TerminalToolWindowManager(private val project: Project) {
  private val containers = CopyOnWriteArrayList<TerminalContainer>()
  private val setupHandlers = CopyOnWriteArrayList<(TerminalWidget) -> Unit>()

  /** Makes the connector of each new shell: the local shell, or the command given. */
  var connectorFactory: (workingDirectory: String?, shellCommand: List<String>?) -> TtyConnector? = { dir, command ->
    LocalShellTtyConnector(command ?: listOf(System.getenv("SHELL") ?: "/bin/sh"), dir ?: project.basePath)
  }

  val terminalWidgets: Set<TerminalWidget> get() = containers.mapTo(LinkedHashSet()) { it.widget }

  fun getContainer(widget: TerminalWidget): TerminalContainer? = containers.firstOrNull { it.widget === widget }

  fun createShellWidget(workingDirectory: String?, tabName: String?, requestFocus: Boolean, deferSessionStartUntilUiShown: Boolean): TerminalWidget =
    createNewSession(null, tabName, null, requestFocus, deferSessionStartUntilUiShown, workingDirectory)

  /**
   * The runner, requestFocus and deferSessionStartUntilUiShown are ignored here, and the shell
   * starts at once on the calling thread, unlike the plugin, which starts the session through the
   * runner and can defer it until the tab is shown.
   */
  fun createNewSession(runner: Any?, tabName: String?, shellCommand: List<String>?, requestFocus: Boolean,
                       deferSessionStartUntilUiShown: Boolean, workingDirectory: String? = null): TerminalWidget {
    val widget = ShellTerminalWidget()
    containers.add(TerminalContainer(Content(widget, tabName ?: "Local"), widget))
    setupHandlers.forEach { it(widget) }
    connectorFactory(workingDirectory, shellCommand)?.let { widget.ttyConnectorAccessor.ttyConnector = it }
    return widget
  }

  fun addNewTerminalSetupHandler(handler: (TerminalWidget) -> Unit, parentDisposable: Disposable) {
    setupHandlers.add(handler)
    Disposer.register(parentDisposable) { setupHandlers.remove(handler) }
  }

  companion object {
    @JvmStatic fun getInstance(project: Project): TerminalToolWindowManager = project.getService(TerminalToolWindowManager::class.java)
  }
}
