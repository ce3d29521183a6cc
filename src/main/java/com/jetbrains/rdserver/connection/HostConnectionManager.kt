package com.jetbrains.rdserver.connection

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.Service
import com.jetbrains.codeWithMe.model.UnattendedHostTerminationReason
import com.jetbrains.codeWithMe.model.codeWithMeUnattendedHostControlModel
import com.jetbrains.rdserver.core.protocol

/** The host's side of its clients' connections. */
@Service
class HostConnectionManager {
  /** Tells the client of [session] that the host ends, and why. */
  fun notifyConnectionTermination(session: ClientAppSession, reason: UnattendedHostTerminationReason) {
    session.protocol.codeWithMeUnattendedHostControlModel.hostTerminated.fire(reason)
  }

  companion object {
    fun getInstance(): HostConnectionManager = ApplicationManager.getApplication().getService(HostConnectionManager::class.java)
  }
}
