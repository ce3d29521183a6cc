/*
 * Keeps the list of ports forwarded for one client session and broadcasts port lifecycle and
 * presentation changes on the application message bus. Adding a port validates it against the
 * current list under a lock, stores it, then wires its PortPresentationImpl so that later changes
 * to name, description, icon or tooltip are published with this session and port. Removing a port
 * unwires its presentation and publishes portRemoved. A presentation that is not yet added
 * publishes into a no-op, so changes made before adding are silent.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.Service
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortListener
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortAttributes
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon

/** A port forwarded for one client. */
internal class PerClientForwardedPort(
  override val configuration: PortConfiguration,
  override val targetPortNumber: Int,
  override val presentation: PortPresentation,
  override val labels: Set<String>,
) : ForwardedPort {
  /**
   * Only per-client TCP configurations give a counterpart; any other configuration, or attributes
   * without a preferred number, give null.
   */
  override val counterpartPortNumber: Int? = (configuration as? PortConfiguration.PerClientTcpForwarding)?.attributes?.preferredPortNumber
}

/** How a port shows; once the port is forwarded, each change goes to the session's port listeners. */
internal class PortPresentationImpl : PortPresentation {
  /**
   * The manager sets this when the port is added and resets it on removal. It takes an event and
   * runs it against a listener, the session and the port.
   */
  internal var publish: ((PerClientPortListener, ClientAppSession, ForwardedPort) -> Unit) -> Unit = {}

  override var name: String? = null
    set(value) {
      val old = field
      field = value
      // Fires only on an actual change, passing the old and new values; the other three properties
      // work the same way.
      if (old != value) publish { listener, session, port -> listener.nameChanged(session, port, old, value) }
    }

  override var description: String? = null
    set(value) {
      val old = field
      field = value
      if (old != value) publish { listener, session, port -> listener.descriptionChanged(session, port, old, value) }
    }

  override var icon: Icon? = null
    set(value) {
      val old = field
      field = value
      if (old != value) publish { listener, session, port -> listener.iconChanged(session, port, old, value) }
    }

  override var tooltip: String? = null
    set(value) {
      val old = field
      field = value
      if (old != value) publish { listener, session, port -> listener.tooltipChanged(session, port, old, value) }
    }
}

/** The ports forwarded for one client session; checks each new one and tells the session's port listeners. */
@Service
internal class PerClientPortForwardingManagerImpl(private val session: ClientAppSession) : PerClientPortForwardingManager {
  /**
   * Copy-on-write lets ports be read without the lock while add and remove change the list.
   */
  private val myPorts = CopyOnWriteArrayList<ForwardedPort>()
  /**
   * Returns a snapshot, so callers cannot change the manager's list.
   */
  override val ports: List<ForwardedPort> get() = myPorts.toList()

  /**
   * Listeners are called synchronously, on the caller's thread.
   */
  private fun publish(port: ForwardedPort, event: (PerClientPortListener, ClientAppSession, ForwardedPort) -> Unit) =
    event(ApplicationManager.getApplication().messageBus.syncPublisher(PerClientPortListener.TOPIC), session, port)

  fun definePerClientConfiguration(direction: PortDirectionType, portType: PortType, attributes: ServerSocketPortAttributes) =
    PortConfiguration.PerClientTcpForwarding(direction, portType, attributes)

  fun createDirectPort(portNumber: Int, configuration: PortConfiguration, presentation: PortPresentation, labels: Set<String>) =
    addPort(PerClientForwardedPort(configuration, portNumber, presentation, labels))

  fun createReversePort(portNumber: Int, configuration: PortConfiguration, presentation: PortPresentation, labels: Set<String>) =
    addPort(PerClientForwardedPort(configuration, portNumber, presentation, labels))

  /**
   * The lock makes validation and insertion one step, so two concurrent adds cannot both pass the
   * check against the same list.
   */
  private fun addPort(port: ForwardedPort): PortForwardingResult = synchronized(myPorts) {
    // A non-null result from the validator is a failure, returned as it is, with nothing stored or
    // published.
    ForwardedPortValidator.validatePort(myPorts, port)?.let { return it }
    myPorts.add(port)
    (port.presentation as? PortPresentationImpl)?.publish = { event -> publish(port, event) }
    // Wired and announced only after storing, so events go out only for ports that are in the
    // list.
    publish(port) { listener, s, p -> listener.portAdded(s, p) }
    PortForwardingResult.Success(port)
  }

  override fun removePort(port: ForwardedPort) {
    // remove reports whether the port was present, so removing a port twice publishes portRemoved
    // once.
    if (myPorts.remove(port)) {
      (port.presentation as? PortPresentationImpl)?.publish = {}
      publish(port) { listener, s, p -> listener.portRemoved(s, p) }
    }
  }
}
