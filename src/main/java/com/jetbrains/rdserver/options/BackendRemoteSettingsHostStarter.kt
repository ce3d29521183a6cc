package com.jetbrains.rdserver.options

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.rd.util.lifetime

/** Binds the settings host of a remote client's session as the session opens. */
internal class BackendRemoteSettingsHostStarter(session: ClientAppSession) {
  init {
    BackendRemoteSettingsHost(session.lifetime, null, session).bind()
  }
}
