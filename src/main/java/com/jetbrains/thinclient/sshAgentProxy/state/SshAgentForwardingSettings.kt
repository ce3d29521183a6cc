package com.jetbrains.thinclient.sshAgentProxy.state

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.util.application
import com.jetbrains.thinclient.sshAgentProxy.ConnectionParams
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType
import com.jetbrains.thinclient.sshAgentProxy.SshAgentForwardingSettingsListener

/** What the user chose in the agent dialog the last time. */
class AuthDialogState(val connectionParams: ConnectionParams = ConnectionParams(), var accessType: ProvideAccessType = ProvideAccessType.AllowForThisRequest)

/** Whether the client forwards its SSH agent to the host, and how the user allowed it. */
@Service(Service.Level.APP)
class SshAgentForwardingSettings {
  var forwardingEnabled: Boolean = false
    set(value) {
      if (field == value) return
      field = value
      application.messageBus.syncPublisher(SshAgentForwardingSettingsListener.TOPIC).forwardingEnabledChanged(value)
    }

  var lastDialogAuthState: AuthDialogState? = null

  /** The connection the user allowed for the whole session; it holds until the session ends. */
  var currentSessionParams: ConnectionParams? = null

  /** The connection to use without asking: the one allowed for the session. */
  val connectionParams: ConnectionParams? get() = currentSessionParams

  companion object {
    fun getInstance(): SshAgentForwardingSettings = service()
  }
}
