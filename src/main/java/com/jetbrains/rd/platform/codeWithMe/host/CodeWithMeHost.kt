package com.jetbrains.rd.platform.codeWithMe.host

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

/** This process's hosting of a session for guests: whether it is on, and the session it has, if any. */
@Service(Service.Level.APP)
class CodeWithMeHost {
  @Volatile var isEnabled: Boolean = true
    private set

  fun setEnabled(enabled: Boolean) {
    isEnabled = enabled
  }

  /** The session of the first guest, while hosting is on. */
  fun getSession(): ClientAppSession? = if (isEnabled) ClientSessionsManager.getAppSessions(ClientKind.REMOTE).firstOrNull() else null

  companion object {
    fun getInstance(): CodeWithMeHost = service()
  }
}
