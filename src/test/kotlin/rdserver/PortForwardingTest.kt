/*
 * Checks the port-forwarding filters and the stop-forwarding action against four fake ports: a
 * direct and a reversed per-client port, a global port and an exposed URL. The first test runs
 * each filter of ForwardedPortsFilter over the same list and expects only the matching ports, in
 * list order. The second opens a project through HostFixture and checks when the action is
 * visible. It then runs the action on ports added to the project's persisted list, and closes the
 * project in a finally block.
 */
package rdserver

import HostFixture
import com.intellij.openapi.actionSystem.ActionManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingDataKeys
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortAttributes
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter
import com.jetbrains.rdserver.portForwarding.internal.PortPresentationImpl
import com.jetbrains.rdserver.portForwarding.persist.PerProjectPortForwardingPersistentService
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PortForwardingTest {
  /**
   * Builds a ForwardedPort with a fresh presentation and no labels, so the test ports differ only
   * in configuration and in their two port numbers.
   */
  private fun port(configuration: PortConfiguration, target: Int, counterpart: Int?) = object : ForwardedPort {
    override val configuration = configuration
    override val targetPortNumber = target
    override val counterpartPortNumber = counterpart
    override val presentation: PortPresentation = PortPresentationImpl()
    override val labels = emptySet<String>()
  }

  /**
   * Per-client forwarding of a user port. In the expectations below, a direct port's target number
   * is taken on the host and its counterpart on the client, and a reversed port has the two the
   * other way round.
   */
  private fun perClient(direction: PortDirectionType) = PortConfiguration.PerClientTcpForwarding(direction, PortType.USER, ServerSocketPortAttributes(null))

  private val direct = port(perClient(PortDirectionType.DIRECT), 8080, 9090)
  private val reverse = port(perClient(PortDirectionType.REVERSED), 3000, 4000)
  private val global = port(PortConfiguration.GlobalTcpForwarding(PortType.USER, ServerSocketPortAttributes(null)), 5000, 6000)
  private val exposed = port(PortConfiguration.UrlExposure("https://example.org/app"), 7000, null)
  /**
   * Each filter is expected to keep this order, which is why direct comes before global in the
   * direction filter's result.
   */
  private val ports = listOf(direct, reverse, global, exposed)

  @Test
  fun `the filters tell the ports taken on the host from those taken on the client`() = with(ForwardedPortsFilter) {
    assertEquals(listOf(direct), ports.filterBackendForwardedPorts(8080))
    // Reversed port 3000/4000: its counterpart 4000 is the host-side number, so the backend filter
    // matches it there, while 3000 matches on the frontend side.
    assertEquals(listOf(reverse), ports.filterBackendForwardedPorts(4000), "a reversed port's counterpart is on the host")
    assertEquals(listOf(global), ports.filterBackendForwardedPorts(5000))
    assertEquals(listOf(direct), ports.filterFrontendForwardedPorts(9090))
    assertEquals(listOf(reverse), ports.filterFrontendForwardedPorts(3000))
    // The global port counts as direct here, even though its configuration takes no direction.
    assertEquals(listOf(direct, global), ports.filterPortsByDirection(PortDirectionType.DIRECT))
    assertEquals(listOf(reverse), ports.filterForwardedPortsByCounterpartPortNumber(PortDirectionType.REVERSED, 4000))
    // 4000 is the reversed port's counterpart, not its target, so filtering by target finds
    // nothing.
    assertEquals(emptyList<ForwardedPort>(), ports.filterForwardedPortsByTargetPortNumber(PortDirectionType.REVERSED, 4000))
  }

  @Test
  fun `stop forwarding shows for forwarded ports and removes a port the project keeps`() {
    val project = HostFixture.openProject()
    try {
      // The `!!` fails the test at once if no action is registered under this id.
      val action = ActionManager.getInstance().getAction("StopForwardingAction")!!
      // Builds an event carrying the port, lets the action update its presentation, then reads
      // visibility from that presentation.
      fun visible(port: ForwardedPort) =
        HostFixture.event(project, PortForwardingDataKeys.PORT to port, action = action).also { action.update(it) }.presentation.isVisible
      assertTrue(visible(global))
      assertFalse(visible(exposed), "an exposed URL is not forwarded")

      // The persisted list is filled directly, so the action has a kept entry of each kind to act
      // on.
      val kept = PerProjectPortForwardingPersistentService.getInstance(project).persistedPorts
      kept.addAll(listOf(global, exposed))
      // Stopping the exposed URL is expected to leave its entry in place. Stopping the global port
      // removes that entry, so only the exposed one remains.
      action.actionPerformed(HostFixture.event(project, PortForwardingDataKeys.PORT to exposed))
      action.actionPerformed(HostFixture.event(project, PortForwardingDataKeys.PORT to global))
      assertEquals(listOf(exposed), kept)
    }
    finally {
      // Runs even when an assertion fails, so the opened project is always closed.
      HostFixture.close(project)
    }
  }
}
