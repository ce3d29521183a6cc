package com.jetbrains.rdserver.core

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientAppSessionImpl
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSessionImpl
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.ide.model.Solution

/** A remote client's session with the host, over its connection's protocol; the controller client runs the host. */
open class RemoteAppSession(clientId: ClientId, val protocol: IProtocol, private val controller: Boolean) :
  ClientAppSessionImpl(clientId, ClientKind.REMOTE) {
  override fun isController(): Boolean = controller
}

/** A remote client's session in one of the host's projects. */
open class RemoteProjectSession(project: Project, appSession: RemoteAppSession) : ClientProjectSessionImpl(project, appSession) {
  override fun isController(): Boolean = appSession.isController

  /** The models of the client's solution. */
  val solution: Solution = Solution()
}

val ClientAppSession.protocol: IProtocol get() = (this as RemoteAppSession).protocol
