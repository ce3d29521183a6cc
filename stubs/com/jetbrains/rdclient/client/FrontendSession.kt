// Stand-in for the thin-client host: com.jetbrains.rdclient.client.
package com.jetbrains.rdclient.client

import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager

/** The client's session with the host it is connected to, if it is connected. */
fun getFrontendSessionOrNull(application: Application): ClientAppSession? = ClientSessionsManager.getAppSessions(ClientKind.REMOTE).firstOrNull()
