// Stand-in for the thin-client host: com.jetbrains.rdclient.client.
package com.jetbrains.rdclient.client

import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager

/** The client's session with the host it is connected to, if it is connected. */
fun getFrontendSessionOrNull(application: Application): ClientAppSession? = ClientSessionsManager.getAppSessions(ClientKind.REMOTE).firstOrNull()

/** The client's session with the host, over the connection's protocol. */
open class FrontendAppSession(clientId: com.intellij.codeWithMe.ClientId, val protocol: com.jetbrains.rd.framework.IProtocol) :
  com.intellij.openapi.client.ClientAppSessionImpl(clientId, ClientKind.REMOTE)

val ClientAppSession.protocol: com.jetbrains.rd.framework.IProtocol get() = (this as FrontendAppSession).protocol

/** The client's session in the host's project that [this] stands for. */
fun com.intellij.openapi.project.Project.getFrontendProjectSession(): com.intellij.openapi.client.ClientProjectSession =
  ClientSessionsManager.getProjectSessions(this, ClientKind.REMOTE).first()

/** The protocol that the session's models live on. */
fun com.intellij.openapi.client.ClientProjectSession.getProtocolModel(): com.jetbrains.rd.framework.IProtocol = getAppSession().protocol
