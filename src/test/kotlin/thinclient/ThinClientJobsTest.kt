/*
 * Exercises the thin client's jobs against a host fixture: the main toolbar's host label and its
 * log collection, the collect-logs icon, the status-bar session widget, the balloon-id holder,
 * host-termination notices, the control centre's popup closer and toolbar, and the latency
 * tracker. Tests set system properties before opening a project, and clearProperties removes them
 * after each test. Asynchronous results are awaited with waitUntil, which polls instead of
 * sleeping for a fixed time.
 */
package thinclient

import HostFixture
import com.intellij.icons.AllIcons
import com.intellij.notification.Notification
import com.intellij.notification.NotificationsManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.ui.popup.ActionGroupPopup
import com.intellij.openapi.wm.WindowManager
import com.intellij.internal.statistic.collectors.fus.ui.BalloonIdsHolder
import com.intellij.ui.popup.AbstractPopup
import com.jetbrains.codeWithMe.model.UnattendedHostTerminationReason
import com.jetbrains.rd.platform.codeWithMe.unattendedHost.metrics.MetricsStatus
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.thinclient.diagnostics.NetworkLatencyTracker
import com.jetbrains.thinclient.diagnostics.PingStatus
import com.jetbrains.thinclient.diagnostics.ThinClientNetworkLatency
import com.jetbrains.thinclient.diagnostics.toMetricStatus
import com.jetbrains.thinclient.statistics.FrontendBalloonIdsHolder
import com.jetbrains.thinclient.ui.FrontendNotificationsGroup
import com.jetbrains.rdclient.client.FrontendAppSession
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.rdserver.connection.HostConnectionManager
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.thinclient.unattendedHost.controlCenter.UnattendedHostPopupCloser
import com.jetbrains.thinclient.unattendedHost.controlCenter.UnattendedHostToolbarComponent
import com.jetbrains.thinclient.unattendedHost.controlCenter.parts.controlCenterDetached
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.event.ComponentEvent
import java.nio.file.Files
import java.util.zip.ZipFile
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.io.path.writeText

class ThinClientJobsTest {
  /**
   * Every property a test here may set; clearing them keeps one test's values out of the next.
   */
  private val properties = listOf("thinclient.unattended.session.id", "idea.log.path", "thinclient.connection.staleLatencyTimeout")

  @AfterEach
  fun clearProperties() = properties.forEach { System.clearProperty(it) }

  /**
   * Polls the condition every 10 ms; past 5 s, check throws IllegalStateException with "timed
   * out".
   */
  private fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (!condition()) {
      check(System.currentTimeMillis() < deadline) { "timed out" }
      Thread.sleep(10)
    }
  }

  @Test
  fun `the main toolbar shows the host label, whose menu's log collection zips the client's logs`() {
    // The log folder holds one file before idea.log.path points at it, so the zip's contents are
    // known.
    val logs = Files.createTempDirectory("logs")
    logs.resolve("idea.log").writeText("client log line")
    System.setProperty("idea.log.path", logs.toString())
    // Set before the project opens; the label is expected to show this id.
    System.setProperty("thinclient.unattended.session.id", "session-1")
    val project = HostFixture.openProject()
    try {
      // The right toolbar group has one child group, whose single child is the host label action.
      val toolbar = (ActionManager.getInstance().getAction("MainToolbarRight") as ActionGroup).getChildren(null).single() as ActionGroup
      val label = toolbar.getChildren(null).single()
      val anchor = JPanel()
      // The anchor panel is passed as the context component of the label's event.
      val event = HostFixture.event(project, PlatformCoreDataKeys.CONTEXT_COMPONENT to anchor, action = label)
      label.update(event)
      assertEquals("session-1", event.presentation.text)
      label.actionPerformed(event)
      val menu = AbstractPopup.shown.last() as ActionGroupPopup
      assertEquals(listOf("Collect Logs"), menu.itemTexts)
      menu.clickItem(0)
      // Collection runs asynchronously, so the test waits for the zip to appear, then for it to
      // open as a complete archive.
      waitUntil { logs.listDirectoryEntries("client-logs-*.zip").isNotEmpty() }
      val zip = logs.listDirectoryEntries("client-logs-*.zip").single()
      waitUntil { runCatching { ZipFile(zip.toFile()).close() }.isSuccess }
      // The archive must hold idea.log and nothing else.
      ZipFile(zip.toFile()).use { assertEquals(listOf("idea.log"), it.entries().toList().map { entry -> entry.name }) }
      menu.cancel()
    }
    finally {
      HostFixture.close(project)
    }
  }

  @Test
  fun `the log collection shows the preview icon only in the host menu`() {
    val action = ActionManager.getInstance().getAction("ClientCollectZippedLogsWithRemoteAction")!!
    // Rebuilds the event with the place "UnattendedHostMenu", keeping its data context and
    // presentation.
    val inMenu = HostFixture.event(null, action = action).let { com.intellij.openapi.actionSystem.AnActionEvent(null, it.dataContext, "UnattendedHostMenu", it.presentation) }
    action.update(inMenu)
    assertEquals(AllIcons.Actions.Preview, inMenu.presentation.icon)
    val elsewhere = HostFixture.event(null, action = action)
    action.update(elsewhere)
    assertFalse(elsewhere.presentation.icon == AllIcons.Actions.Preview)
  }

  @Test
  fun `the status bar gets the session widget once a project of an unattended-host session opens`() {
    System.setProperty("thinclient.unattended.session.id", "session-2")
    val project = HostFixture.openProject()
    try {
      // Waits for all startup activities so that widgets added at start-up are in place.
      runBlocking { com.intellij.openapi.project.ProjectManagerImpl.instance().startupActivities.forEach { it.join() } }
      val widgets = WindowManager.getInstance().getStatusBar(project)!!.widgets
      assertEquals(setOf("ThinClientStatusBarWidget"), widgets.keys, "the write-lock indicator shows in internal mode only")
      assertTrue(widgets.getValue("ThinClientStatusBarWidget").text.contains("session-2"))
    }
    finally {
      HostFixture.close(project)
    }
  }

  @Test
  fun `the frontend's balloon ids are listed while the holder is not switched on`() {
    // The statistics balloon-ids extension point must have a single holder.
    val holder = ExtensionPointName<BalloonIdsHolder>("com.intellij.statistics.balloonIdsHolder").extensionList.single()
    // While the holder is off, it lists each display-id value in enum order; once on, it lists
    // none. It is switched off again in finally.
    assertEquals(FrontendNotificationsGroup.DisplayId.entries.map { it.value }, holder.getBalloonIds())
    FrontendBalloonIdsHolder.setEnabled(true)
    try {
      assertTrue(holder.getBalloonIds().isEmpty())
    }
    finally {
      FrontendBalloonIdsHolder.setEnabled(false)
    }
  }

  @Test
  fun `the host's report of its end reaches the client, which tells why once that session ends`() = runBlocking {
    val project = HostFixture.openProject()
    try {
      val host = HostFixture.connectClient(project, controller = true)
      fun shown(title: String) = NotificationsManager.getNotificationsManager().getNotificationsOfType(Notification::class.java, null).count { it.title == title }
      // Counts taken before the sessions start, so later counts are compared against these.
      val (restarting, exit) = listOf("The host is restarting", "The host has shut down").map(::shown)
      /** A client session that ends after the host reports [reason], if it reports one. */
      fun session(reason: UnattendedHostTerminationReason?) {
        val session = LifetimeDefinition()
        val client = FrontendAppSession(host.clientId, host.appSession.protocol)
        // As the client's session set-up would; the SSH agent endpoint, which also listens, fails on its string table
        runCatching { ApplicationManager.getApplication().messageBus.syncPublisher(ClientSessionListener.TOPIC).appSessionInitialized(session, client) }
        // The report is sent while the session is alive; the session's end, just after, is when
        // the client tells why.
        reason?.let { HostConnectionManager.getInstance().notifyConnectionTermination(host.appSession, it) }
        session.terminate()
      }
      // Sessions without a report come in between, and each title must still gain exactly one
      // notice.
      session(null)
      session(UnattendedHostTerminationReason.RESTARTED)
      waitUntil { shown("The host is restarting") > restarting }
      session(null)
      session(UnattendedHostTerminationReason.EXIT)
      waitUntil { shown("The host has shut down") > exit }
      assertEquals(restarting + 1, shown("The host is restarting"), "a session without a report has no reason, and leaves no wait")
      assertEquals(exit + 1, shown("The host has shut down"))
    }
    finally {
      HostFixture.close(project)
    }
  }

  @Test
  fun `the control centre's popup closes when its frame moves, unless detached, and its toolbar is see-through`() {
    val popup = object : AbstractPopup() {}
    val closer = UnattendedHostPopupCloser(popup)
    // A global flag: while it is true, a move leaves the popup open; once it is false, a resize
    // closes the popup.
    controlCenterDetached = true
    closer.componentMoved(ComponentEvent(JButton(), ComponentEvent.COMPONENT_MOVED))
    assertFalse(popup.isDisposed)
    controlCenterDetached = false
    closer.componentResized(ComponentEvent(JButton(), ComponentEvent.COMPONENT_RESIZED))
    assertTrue(popup.isDisposed)

    val toolbarComponent = JPanel().apply { isOpaque = true }
    val wrapped = UnattendedHostToolbarComponent(object : ActionToolbar {
      override val component: JComponent = toolbarComponent
    }).getComponent()
    // The wrapper is not opaque even though the toolbar's component was.
    assertFalse(wrapped.isOpaque)
  }

  @Test
  fun `a reported latency holds until it grows stale, and the ping status maps to a metric status`() {
    // With a 50 ms stale timeout, 42 shows as Connected(42) and then turns into
    // NoValueFromGateway(42), keeping the last value.
    System.setProperty("thinclient.connection.staleLatencyTimeout", "50")
    val tracker = NetworkLatencyTracker(LifetimeDefinition())
    tracker.reportNetworkLatency(42)
    assertEquals(ThinClientNetworkLatency.Connected(42), tracker.networkLatency.value)
    waitUntil { tracker.networkLatency.value == ThinClientNetworkLatency.NoValueFromGateway(42) }
    // A long timeout keeps later values from going stale; a report of -1 gives NoConnectionToHost.
    System.setProperty("thinclient.connection.staleLatencyTimeout", "60000")
    tracker.reportNetworkLatency(7)
    tracker.reportNetworkLatency(-1)
    assertEquals(ThinClientNetworkLatency.NoConnectionToHost, tracker.networkLatency.value)

    // The Danger and Normal ping statuses map to the DANGER and NORMAL metric statuses.
    assertEquals(MetricsStatus.DANGER, PingStatus.Companion.Status.Danger.toMetricStatus())
    assertEquals(MetricsStatus.NORMAL, PingStatus.Companion.Status.Normal.toMetricStatus())
  }
}
