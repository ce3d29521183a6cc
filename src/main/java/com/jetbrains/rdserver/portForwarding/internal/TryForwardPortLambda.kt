/*
 * Holds the arguments needed to forward one port through a per-client manager and runs the
 * forwarding when invoked. It first builds a configuration from the direction, port type and
 * socket attributes. It then fills a new presentation through the init callback and passes both,
 * with the port number and labels, to the manager's direct or reverse creation method. Because
 * invoke suspends, it must be called from a coroutine.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortAttributes

internal class TryForwardPortLambda(
      private val manager: PerClientPortForwardingManagerImpl,
      private val directionType: PortDirectionType,
      private val portType: PortType,
      private val serverSocketPortAttributes: ServerSocketPortAttributes,
      private val init: (PortPresentation) -> Unit,
      private val portNumber: Int,
      private val labels: Set<String>,
) {
  suspend operator fun invoke(): PortForwardingResult {
    val configuration = manager.definePerClientConfiguration(directionType, portType, serverSocketPortAttributes)
    val presentation = PortPresentationImpl().apply { init(this) }

    // The when is an expression with no else, so these two branches cover every PortDirectionType
    // value.
    return when (directionType) {
      PortDirectionType.DIRECT -> manager.createDirectPort(portNumber, configuration, presentation, labels)
      PortDirectionType.REVERSED -> manager.createReversePort(portNumber, configuration, presentation, labels)
    }
  }
}
