package com.jetbrains.thinclient.unattendedHost.connection.termination

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.jetbrains.codeWithMe.model.UnattendedHostTerminationReason
import com.jetbrains.codeWithMe.model.codeWithMeUnattendedHostControlModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.connection.termination.BackgroundTask

/**
 * Tells when the unattended host ends the client's session, and why, as its control model reports it; the reason belongs to the
 * session it was reported in, and goes when that session ends.
 */
@Service(Service.Level.APP)
class UnattendedHostTerminationService {
  @Volatile var hostTerminated = OptProperty<UnattendedHostTerminationReason>()
    private set

  /** The next session starts without a reason. */
  fun sessionEnded() {
    hostTerminated = OptProperty()
  }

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

/** Hears the unattended host report the end of the client's session over its control model, and tells [UnattendedHostTerminationService]. */
class UnattendedHostTerminationListener : ClientSessionListener {
  override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
    val service = UnattendedHostTerminationService.getInstance()
    session.protocol.codeWithMeUnattendedHostControlModel.hostTerminated.advise(lifetime) { service.hostTerminated.set(it) }
    lifetime.onTermination { service.sessionEnded() }
  }
}
