/*
 * Tests how host terminals are shared with connected guest sessions: whether each terminal session
 * is bound to a guest, when the share and stop-sharing actions show, and how titles, tags and tab
 * names change. Guests join through HostFixture.connectClient, either with default permissions or
 * with read-only terminal access. Binding is read from the guest's BackendTerminalHost by the
 * session id of the widget's BackendTtyConnector. Many steps call HostFixture.flushEdt after a
 * guest joins or leaves, before checking effects the tests expect only once queued event-thread
 * work has run.
 */
package rdserver

import HostFixture
import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.cwm.plugin.joinlink.JoinLinkData
import com.intellij.cwm.plugin.session.CodeWithMeSessionListener
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.terminal.ui.TerminalWidget
import com.intellij.openapi.ui.popup.ActionGroupPopup
import com.intellij.ui.popup.AbstractPopup
import com.intellij.sh.run.terminal.ShTerminalRunner
import com.intellij.terminal.JBTerminalWidget
import com.intellij.util.concurrency.EdtExecutorService
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.platform.codeWithMe.session.SessionEndReason
import com.jetbrains.rd.platform.codeWithMe.toolWindow.ToolWindowContentTabNameProvider
import com.jetbrains.rdserver.actions.BackendDelegatingActionIdsProvider
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.permissions.PermissionModel
import com.jetbrains.rdserver.terminal.BackendTerminalHost
import com.jetbrains.rdserver.terminal.BackendTerminalManager
import com.jetbrains.rdserver.terminal.BackendTtyConnector
import org.jetbrains.plugins.terminal.TerminalToolWindowManager
import org.jetbrains.plugins.terminal.action.TerminalSessionContextMenuActionBase.Companion.TERMINAL_WIDGET
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import javax.swing.JLabel

class TerminalTest {
  /**
   * JUnit 5 creates a new test instance per method by default, so each test gets its own project;
   * close() shuts it after the test.
   */
  private val project = HostFixture.openProject()
  private val terminals = TerminalToolWindowManager.getInstance(project)

  @AfterEach
  fun close() = HostFixture.close(project)

  /**
   * The cast fails the test if the widget is not backed by the backend connector.
   */
  private fun connector(widget: TerminalWidget) = widget.ttyConnector as BackendTtyConnector

  /**
   * Read-only terminal access. A guest with this model is expected to be bound to the terminals,
   * while a guest with the default model is not.
   */
  private val readOnly = PermissionModel(TerminalAccessLevel.ReadOnly)

  /**
   * The `!!` makes the test fail if the widget's connector has no session id.
   */
  private fun bound(guest: RemoteProjectSession, widget: TerminalWidget) = BackendTerminalHost.getInstance(guest).isSessionBound(connector(widget).sessionId!!)

  @Test
  fun `New Tab asks for a private or a shared terminal while guests are connected, and the shared one is bound to them`() {
    val newTab = ActionManager.getInstance().getAction("Terminal.NewTab")!!

    // With no guest connected, a click opens a private terminal without asking.
    newTab.actionPerformed(HostFixture.event(project, input = HostFixture.click()))
    assertEquals(1, terminals.terminalWidgets.size, "with no guest, a private terminal opens at once")

    val guest = HostFixture.connectClient(project, permissions = readOnly)
    newTab.actionPerformed(HostFixture.event(project, input = HostFixture.click()))
    // The second click shows a popup, taken as the last one shown; item 1 is the shared choice.
    val popup = AbstractPopup.shown.last() as ActionGroupPopup
    assertEquals(listOf("Private Terminal", "Shared Terminal"), popup.itemTexts)
    popup.clickItem(1)
    val shared = terminals.terminalWidgets.last()
    assertEquals(2, terminals.terminalWidgets.size)
    assertEquals("Shared Terminal", shared.terminalTitle.userDefinedTitle)
    assertEquals("The terminal is shared with guests: read only", UserNotifications.shown.last().title)
    assertTrue(bound(guest, shared))
    val share = ActionManager.getInstance().getAction("BackendShareTerminalAction")!!
    // A terminal that is already shared no longer offers the share action.
    assertFalse(HostFixture.event(project, TERMINAL_WIDGET to shared, action = share).also { share.update(it) }.presentation.isEnabledAndVisible)
  }

  @Test
  fun `a guest without terminal access is offered a share, and one with access who joins, or granting the access, binds and shares the terminals`() {
    val widget = HostFixture.openTerminal(project)
    val share = ActionManager.getInstance().getAction("BackendShareTerminalAction")!!
    val stop = ActionManager.getInstance().getAction("BackendStopSharingTerminalAction")!!
    // Updates the action against an event that carries this widget, and requires it to be both
    // enabled and visible.
    fun visible(action: com.intellij.openapi.actionSystem.AnAction) =
      HostFixture.event(project, TERMINAL_WIDGET to widget, action = action).also { action.update(it) }.presentation.isEnabledAndVisible

    assertFalse(visible(share), "no guests")
    val guest = HostFixture.connectClient(project)
    HostFixture.flushEdt()
    // A guest with default permissions gets no binding, but the host is then offered the share
    // action.
    assertFalse(bound(guest, widget), "terminal access is disabled")
    assertTrue(visible(share))
    assertFalse(visible(stop))
    // A read-only guest is bound as soon as it joins, and the tab name gains the " (shared)"
    // suffix.
    val reader = HostFixture.connectClient(project, "reader", permissions = readOnly)
    HostFixture.flushEdt()
    assertTrue(bound(reader, widget))
    assertEquals("Local (shared)", terminals.getContainer(widget)!!.content.displayName)
    // Granting access later is expected to bind at once, with no flush in between, and to swap the
    // share action for stop-sharing.
    ClientPermissionManager.getInstance(guest).model = readOnly
    assertTrue(bound(guest, widget))
    assertFalse(visible(share))
    assertTrue(visible(stop))
  }

  @Test
  fun `each terminal is bound under its own id to every guest, one who joins later too, and once`() {
    val guest = HostFixture.connectClient(project, permissions = readOnly)
    val widget = HostFixture.openTerminal(project)
    // Session ids start with the local client id value followed by '#'.
    assertTrue(connector(widget).sessionId!!.startsWith("${ClientId.localId.value}#"))
    assertTrue(bound(guest, widget))

    val late = HostFixture.connectClient(project, "late", permissions = readOnly)
    HostFixture.flushEdt()
    assertTrue(bound(late, widget))
    // Connecting a guest that is already bound must not add a second session, so the model still
    // holds exactly one.
    BackendTerminalManager.getInstance(project).connectClientToAllTerminals(late)
    assertEquals(1, BackendTerminalHost.getInstance(late).terminalModel.sessions.size, "a terminal is bound once")

    // Creates a widget under the fixed id "s1"; the late guest is then expected to hold both ids.
    BackendTerminalManager.getInstance(project).createWidgetForSpecificId("s1", "Named", null)
    assertEquals("s1", connector(terminals.terminalWidgets.last()).sessionId)
    assertEquals(setOf("s1", connector(widget).sessionId), BackendTerminalHost.getInstance(late).terminalModel.sessions.keys)
  }

  @Test
  fun `share labels follow the followers and terminals turn private after the last guest leaves`() {
    // Swaps the event-thread timer for one that runs every schedule(Runnable, ...) call with zero
    // delay on a single thread. Other methods delegate unchanged, and the original timer is
    // restored in finally.
    val immediate = Executors.newSingleThreadScheduledExecutor()
    val timer = EdtExecutorService.timer
    EdtExecutorService.timer = object : ScheduledExecutorService by immediate {
      override fun schedule(command: Runnable, delay: Long, unit: TimeUnit) = immediate.schedule(command, 0, unit)
    }
    try {
      val widget = HostFixture.openTerminal(project) as JBTerminalWidget
      val follower = HostFixture.connectClient(project, "follower")
      // An unshared terminal with a guest present shows one JLabel suggesting sharing; it is
      // expected to go when that guest leaves.
      assertEquals(1, widget.components.filterIsInstance<JLabel>().size, "an unshared terminal suggests sharing")
      ClientSessionsManager.unregister(follower)
      assertEquals(0, widget.components.filterIsInstance<JLabel>().size)
      HostFixture.flushEdt()
      // Waiting on an empty task lets the tasks already due on the single timer thread run first.
      immediate.submit {}.get()

      val guest = HostFixture.connectClient(project, permissions = readOnly)
      HostFixture.flushEdt()
      // A read-only guest makes the terminal shared, shown by the "shared" title tag.
      assertEquals("shared", widget.terminalTitle.tag)
      ClientSessionsManager.unregister(guest)
      HostFixture.flushEdt()
      immediate.submit {}.get()
      // Flushes again because the timer task that ran may have queued more event-thread work.
      HostFixture.flushEdt()
      assertFalse(connector(widget).shared.value, "private again once no guest is left")
      assertEquals("Local", terminals.getContainer(widget)!!.content.displayName)
    }
    finally {
      // Puts the shared timer back so other tests see the original; the replacement thread is then
      // shut down.
      EdtExecutorService.timer = timer
      immediate.shutdown()
    }
  }

  @Test
  fun `a session's end leaves the terminals as they are`() {
    val widget = HostFixture.openTerminal(project)
    // Marks the terminal shared directly, without any guest.
    connector(widget).shared.set(true)
    // Publishes a session end stopped by the host; the shared flag is expected to stay set.
    project.messageBus.syncPublisher(CodeWithMeSessionListener.TOPIC).sessionEnded(SessionEndReason.StoppedByHost, JoinLinkData("link"))
    assertTrue(connector(widget).shared.value, "stopping sharing does nothing: every terminal is shared")
  }

  @Test
  fun `a remote client reuses a terminal only if it is bound to it`() {
    // single() fails the test unless exactly one runner is registered.
    val runner = ShTerminalRunner.EP.extensionList.single()
    val widget = HostFixture.openTerminal(project)
    val content = terminals.getContainer(widget)!!.content
    // For the host, the returned pair's second element is the existing widget, so it is reused.
    assertSame(widget, runner.getSuitableProcess(project, content, "/")!!.second, "the host itself reuses it")

    val guest = HostFixture.connectClient(project)
    HostFixture.flushEdt()
    // Runs as the guest: with no terminal access no process is offered, and after read-only access
    // is granted one is.
    ClientId.withClientId(guest.clientId) {
      assertNull(runner.getSuitableProcess(project, content, "/"))
      ClientPermissionManager.getInstance(guest).model = readOnly
      assertNotNull(runner.getSuitableProcess(project, content, "/"))
    }
  }

  @Test
  fun `clients get no action that opens a new terminal`() {
    val session = ClientSessionsUtil.getCurrentSession(project).appSession
    val providers = BackendDelegatingActionIdsProvider.EP_NAME.extensionList
    // Some provider is expected to block both actions that open terminals, and no provider should
    // block renaming.
    assertTrue(providers.any { it.isBlackListed("Terminal.NewTab", session) })
    assertTrue(providers.any { it.isBlackListed("TerminalNewPredefinedSession", session) })
    assertFalse(providers.any { it.isBlackListed("Terminal.RenameSession", session) })
  }

  @Test
  fun `a shared terminal's tab is named for clients without its tag`() {
    val provider = ToolWindowContentTabNameProvider.EP_NAME.extensionList.single()
    val widget = HostFixture.openTerminal(project)
    val content = terminals.getContainer(widget)!!.content
    // A private terminal gets no special tab name.
    assertNull(provider.getSelectedContentName(project, "Terminal", content), "not shared")

    HostFixture.connectClient(project)
    HostFixture.flushEdt()
    // Shares the terminal directly. Its display name gains the suffix, while the provider gives
    // the plain name, and only for the "Terminal" tool window.
    BackendTerminalManager.getInstance(project).updateTerminalSharingState(widget, true)
    assertEquals("Local (shared)", content.displayName)
    assertEquals("Local", provider.getSelectedContentName(project, "Terminal", content)!!.name)
    assertNull(provider.getSelectedContentName(project, "Project", content))
  }
}
