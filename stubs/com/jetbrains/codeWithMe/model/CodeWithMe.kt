// Stand-in for the protocol model: com.jetbrains.codeWithMe.model.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.Signal

enum class UnattendedHostTerminationReason { EXIT, RESTARTED }

/** How the unattended host talks to its controller client. */
class CodeWithMeUnattendedHostControlModel {
  val hostTerminated = Signal<UnattendedHostTerminationReason>()
}

val IProtocol.codeWithMeUnattendedHostControlModel: CodeWithMeUnattendedHostControlModel
  get() = getOrCreateExtension("codeWithMeUnattendedHostControlModel") { CodeWithMeUnattendedHostControlModel() }

/** Port forwarding between the host and a client. */
class PortForwardingModel {
  /** Asks the client to open a URL in its browser. */
  val openUrlInBrowser = Signal<String>()
}

val IProtocol.portForwardingModel: PortForwardingModel get() = getOrCreateExtension("portForwardingModel") { PortForwardingModel() }
