package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.client.ClientAppSession
import com.intellij.util.messages.Topic
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortAttributes
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import javax.swing.Icon

/** Which way a port is forwarded: a host port to the client (direct), or a client port to the host (reversed). */
enum class PortDirectionType { DIRECT, REVERSED }

/** A port that the user forwards, or one that the product forwards for its own needs. */
enum class PortType { USER, TECHNICAL }

/** How a port is made available. */
sealed class PortConfiguration {
  /** Forwarded for one client. */
  data class PerClientTcpForwarding(val direction: PortDirectionType, val portType: PortType,
                                    val attributes: ServerSocketPortAttributes) : PortConfiguration()

  /** Forwarded for every client. */
  data class GlobalTcpForwarding(val portType: PortType, val attributes: ServerSocketPortAttributes) : PortConfiguration()

  /** Published at a URL. */
  data class UrlExposure(val exposedUrl: String) : PortConfiguration()
}

val PortConfiguration.isPerClientDirectForwardedPort: Boolean
  get() = this is PortConfiguration.PerClientTcpForwarding && direction == PortDirectionType.DIRECT
val PortConfiguration.isPerClientReversedForwardedPort: Boolean
  get() = this is PortConfiguration.PerClientTcpForwarding && direction == PortDirectionType.REVERSED
val PortConfiguration.isGlobalForwardedPort: Boolean get() = this is PortConfiguration.GlobalTcpForwarding
val PortConfiguration.isExposedPort: Boolean get() = this is PortConfiguration.UrlExposure
val PortConfiguration.isForwardedPort: Boolean get() = isGlobalForwardedPort || this is PortConfiguration.PerClientTcpForwarding

/** How a forwarded port shows: its listeners hear each change. */
interface PortPresentation {
  var name: String?
  var description: String?
  var icon: Icon?
  var tooltip: String?
}

/**
 * A forwarded port: the port on the side it leads to (target), and the port that stands for it on the other side
 * (counterpart), once one is assigned.
 */
interface ForwardedPort {
  val configuration: PortConfiguration
  val targetPortNumber: Int
  val counterpartPortNumber: Int?
  val presentation: PortPresentation
  val labels: Set<String>
}

/** What an attempt to forward a port ended in. */
sealed class PortForwardingResult {
  data class Success(val port: ForwardedPort) : PortForwardingResult()
  data class PortOutOfValidRange(val portNumber: Int, val validRange: IntRange) : PortForwardingResult()
  data class PortAlreadyForwarded(val portNumber: Int) : PortForwardingResult()
  data class CyclicForwardingError(val portNumber: Int) : PortForwardingResult()
}

/** Hears the ports of a client session come, go and change. */
interface PerClientPortListener {
  fun portAdded(session: ClientAppSession, port: ForwardedPort) {}
  fun portRemoved(session: ClientAppSession, port: ForwardedPort) {}
  fun nameChanged(session: ClientAppSession, port: ForwardedPort, oldName: String?, newName: String?) {}
  fun descriptionChanged(session: ClientAppSession, port: ForwardedPort, oldDescription: String?, newDescription: String?) {}
  fun iconChanged(session: ClientAppSession, port: ForwardedPort, oldIcon: Icon?, newIcon: Icon?) {}
  fun tooltipChanged(session: ClientAppSession, port: ForwardedPort, oldTooltip: String?, newTooltip: String?) {}
  fun becameReadOnly(session: ClientAppSession, port: ForwardedPort, reason: String?) {}
  fun exposedUrlChanged(session: ClientAppSession, port: ForwardedPort, newUrl: String) {}
  fun stateChanged(session: ClientAppSession, port: ForwardedPort, newState: ServerSocketPortState) {}

  companion object {
    @JvmField val TOPIC = Topic(PerClientPortListener::class.java)
  }
}

/** The ports forwarded for one client session. */
interface PerClientPortForwardingManager {
  val ports: List<ForwardedPort>

  fun removePort(port: ForwardedPort)

  companion object {
    fun getInstance(session: ClientAppSession): PerClientPortForwardingManager = session.getService(PerClientPortForwardingManager::class.java)
  }
}

/** A port forwarding suggestion: a port on the host that a process began to listen on. */
class PortForwardingSuggestion(val suggestedHostPort: Int)

object PortForwardingDataKeys {
  @JvmField val PORT: DataKey<ForwardedPort> = DataKey.create("PortForwardingDataKeys.PORT")
  @JvmField val SUGGESTION: DataKey<PortForwardingSuggestion> = DataKey.create("PortForwardingDataKeys.SUGGESTION")
}
