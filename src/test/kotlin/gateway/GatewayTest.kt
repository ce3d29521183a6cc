/*
 * Drives the gateway's remote-project stage against a host that is a temporary folder of this
 * machine, the SSH check against local sockets, and the WSL recents view. The stage is entered on
 * the event dispatch thread and its background loading awaited by polling. onGoingToLeave, run
 * blocking, then decides whether the wizard may go on and, when it may, replaces the context's
 * deploy data with the chosen project and IDE.
 */
package gateway

import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.HostDeployContext
import com.jetbrains.gateway.ssh.HostDeployInputs
import com.jetbrains.gateway.ssh.RemoteHostSystemSettings
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo
import com.jetbrains.gateway.ssh.panels.LocateRemoteProjectPanel
import com.jetbrains.gateway.ssh.panels.SshAuthenticationUi
import com.jetbrains.gateway.ssh.panels.onEnterCheckRemoteHost
import com.jetbrains.gateway.wsl.connection.WslRecentConnection
import com.jetbrains.gateway.wsl.connection.WslRecentConnections
import com.jetbrains.gateway.wsl.connection.WslRecentConnectionsManager
import com.intellij.execution.wsl.WSLDistribution
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.ui.TextFieldWithAutoCompletionWithBrowseButton
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JScrollPane
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import kotlin.io.path.createDirectories
import kotlin.io.path.isDirectory
import kotlin.io.path.listDirectoryEntries

class GatewayTest {
  /** The remote host, played by a folder of this machine. */
  private class FolderHost(private val home: Path) : HighLevelHostAccessor {
    override val systemSettings = RemoteHostSystemSettings("Linux", false)
    override suspend fun getHomeDir(): String = home.toString()
    /**
     * A path that does not exist gives null; an existing one is resolved through symbolic links,
     * matching the toRealPath paths the tests compare against.
     */
    override suspend fun canonicalPath(path: String): String? = Path.of(path).takeIf { Files.exists(it) }?.toRealPath()?.toString()
    override suspend fun isDirectory(path: String): Boolean = Path.of(path).isDirectory()
    /**
     * Null for anything that is not a directory; entries come back as bare names.
     */
    override suspend fun listDirectory(path: String): List<String>? =
      Path.of(path).takeIf { it.isDirectory() }?.listDirectoryEntries()?.map { it.fileName.toString() }
  }

  private class Context : HostDeployContext<Unit>()

  /** The shortest stage of a wizard: it names no host and offers no terminal. */
  private class Stage : LocateRemoteProjectPanel<Context>() {
    override val supportsTerminal = false
    override fun extractName(context: Context): String? = null
    override fun setRemotePathTextFieldLater(textField: TextFieldWithAutoCompletionWithBrowseButton, foldersOnly: Boolean, validator: ComponentValidator) {}
  }

  /**
   * Polls every 10 ms and gives up after 5000 ms with an IllegalStateException, so a stage that
   * never loads fails instead of hanging.
   */
  private fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (!condition()) {
      check(System.currentTimeMillis() < deadline) { "timed out" }
      Thread.sleep(10)
    }
  }

  @Test
  fun `the project stage offers the host's installed IDE and leaves with the project and that IDE, but not with a missing project`() {
    // toRealPath makes the home path match what canonicalPath returns where the temporary folder
    // sits behind a symbolic link.
    val home = Files.createTempDirectory("home").toRealPath()
    // An IDE folder under .remote-dev/dist; the test expects the stage to find it and offer
    // .remote-dev/dist as the install path.
    home.resolve(".remote-dev/dist/idea-241.1").createDirectories()
    val project = home.resolve("work/app").createDirectories()
    val context = Context().apply {
      hostAccessor = FolderHost(home)
      deployData = HostDeployInputs.WithDeployedWorker()
    }
    val stage = Stage()
    // onEnter runs on the event dispatch thread; the IDE list loads after it returns, hence the
    // wait below.
    SwingUtilities.invokeAndWait { stage.onEnter(context, true) }
    // Both the loaded flag and the filled-in field are awaited before the stage is read.
    waitUntil { stage.ideVersionsLoaded.get() && stage.installPathTextField.text.isNotEmpty() }
    assertEquals(home.resolve(".remote-dev/dist").toString(), stage.installPathTextField.text)
    assertEquals("Start IDE and Connect", stage.forwardButtonText())
    assertTrue(stage.comboBoxModel.getIndexOf(LocateRemoteProjectPanel.ManageInstalledIDEComboBoxItem) >= 0, "the installed IDEs can be managed")

    // This path does not exist on the host, so leaving is refused.
    stage.projectPathTextField.text = "~/work/missing"
    assertFalse(runBlocking { stage.onGoingToLeave(context, true) })

    stage.projectPathTextField.text = "~/work/app"
    // "~" expands against the host's home: "~/work/app" becomes home/work/app, which exists, so
    // leaving succeeds and the context's data becomes fully specified.
    assertTrue(runBlocking { stage.onGoingToLeave(context, true) })
    val inputs = context.deployData as HostDeployInputs.FullySpecified
    assertEquals(project.toString(), inputs.remoteProjectPath)
    // With an IDE already installed nothing is deployed; the target is the installed folder.
    assertEquals(home.resolve(".remote-dev/dist/idea-241.1").toString(), (inputs.deployTarget as DeployTargetInfo.NoDeploy).path)
  }

  @Test
  fun `with no IDE installed on the host the suggestion list does not go forward, and a path typed from home completes`() {
    val home = Files.createTempDirectory("home").toRealPath()
    home.resolve("src/app").createDirectories()
    val context = Context().apply {
      hostAccessor = FolderHost(home)
      deployData = HostDeployInputs.WithDeployedWorker()
    }
    val stage = Stage()
    SwingUtilities.invokeAndWait { stage.onEnter(context, true) }
    // The host check runs here directly; with no IDE folder the versions never count as loaded.
    runBlocking { onEnterCheckRemoteHost(stage, context.hostAccessor!!.systemSettings) }
    assertFalse(stage.ideVersionsLoaded.get())
    stage.projectPathTextField.text = "~/src/app"
    // Even an existing project path cannot go forward without an IDE to start.
    assertFalse(runBlocking { stage.onGoingToLeave(context, true) })

    stage.projectPathTextField.text = "~/src/"
    // "~/src/" completes against the host's listing to its one entry.
    assertEquals(listOf("~/src/app"), stage.projectPathTextField.childComponent.completions().toList())
  }

  @Test
  fun `the SSH check passes for an SSH server and reports a host that is none`() {
    // Port 0 lets the system pick a free port.
    val server = ServerSocket(0)
    // A daemon thread answers the first connection with an SSH identification line; being a
    // daemon, a stuck accept cannot keep the JVM alive.
    thread(isDaemon = true) { server.accept().use { it.getOutputStream().write("SSH-2.0-test\r\n".toByteArray()) } }
    var passed = false
    // The check runs on the event dispatch thread; passed is read after invokeAndWait returns.
    SwingUtilities.invokeAndWait { passed = runBlocking { SshAuthenticationUi.checkConnectionAndAuthenticate(SshConfig("127.0.0.1", server.localPort)) }.isSucceeded }
    assertTrue(passed)

    // This server accepts and closes at once, sending no identification line, so the check must
    // fail.
    val silent = ServerSocket(0).apply { thread(isDaemon = true) { accept().close() } }
    SwingUtilities.invokeAndWait { passed = runBlocking { SshAuthenticationUi.checkConnectionAndAuthenticateNoProgress(SshConfig("127.0.0.1", silent.localPort)) }.isSucceeded }
    assertFalse(passed)
    server.close()
    silent.close()
  }

  @Test
  fun `the WSL recents show a prompt until there is a recent connection, open each its own project, and follow the connections removed`() {
    // The recents list is application-wide, so it is emptied first to keep out state left by
    // earlier runs.
    val recents = WslRecentConnectionsManager.getInstance().recents
    recents.clear()
    val opened = mutableListOf<String>()
    // The callback records the label text of each connection opened.
    val view = WslRecentConnections { opened += (it as JLabel).text }
    assertFalse(view.shouldRemember())
    val empty = view.createRecentsView(LifetimeDefinition()) as JScrollPane
    // With no recents, the view holds no buttons.
    assertTrue((empty.viewport.view as java.awt.Container).components.none { it is JButton })

    // Two connections share a distribution; their buttons both read Ubuntu, and only the opened
    // text tells them apart.
    recents.add(WslRecentConnection(WSLDistribution("Ubuntu"), "/home/user/app"))
    recents.add(WslRecentConnection(WSLDistribution("Ubuntu"), "/home/user/lib"))
    assertTrue(view.shouldRemember())
    val listed = view.createRecentsView(LifetimeDefinition()) as JScrollPane
    val buttons = (listed.viewport.view as java.awt.Container).components.filterIsInstance<JButton>()
    assertEquals(listOf("Ubuntu", "Ubuntu"), buttons.map { it.text })
    buttons.forEach { it.doClick() }
    // Clicks open in the order the connections were added, each with its own path.
    assertEquals(listOf("Ubuntu: /home/user/app", "Ubuntu: /home/user/lib"), opened)
    recents.clear()
    view.updateRecentView()
    // The view made earlier is checked after updateRecentView, so the update changes a view
    // already shown.
    assertTrue((listed.viewport.view as java.awt.Container).components.none { it is JButton }, "a removed connection is no longer offered")
  }
}
