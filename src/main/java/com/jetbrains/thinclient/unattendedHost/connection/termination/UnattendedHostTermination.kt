package com.jetbrains.thinclient.unattendedHost.connection.termination

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.jetbrains.codeWithMe.model.UnattendedHostTerminationReason
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.connection.termination.BackgroundTask

/** Tells when the unattended host ends the session, and why; the host's control model fires it. */
@Service(Service.Level.APP)
class UnattendedHostTerminationService {
  val hostTerminated = Signal<UnattendedHostTerminationReason>()

  companion object {
    fun getInstance(): UnattendedHostTerminationService = service()
  }
}

/** What the client tells once the host has ended the session. */
class UnattendedHostTerminationAction(private val reason: UnattendedHostTerminationReason) : BackgroundTask {
  override val message: String
    get() = PlatformFrontendSplitBundle.message(if (reason == UnattendedHostTerminationReason.RESTARTED) "termination.host.restarted" else "termination.host.exit")

  override suspend fun runAfterTermination() {}
}
