/*
 * Finds the session of the controlling client by scanning the application's remote sessions for
 * the first RemoteAppSession whose isController is true; the throwing function and the property
 * are built on that lookup.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.jetbrains.rdserver.core.RemoteAppSession

/** The session of the client that controls the unattended host, if one is connected. */
fun Application.getControllerSessionOrNull(): ClientAppSession? =
  ClientSessionsManager.getAppSessions(ClientKind.REMOTE).firstOrNull { (it as? RemoteAppSession)?.isController == true }

/**
 * Throws IllegalStateException, through error, when no controller is connected.
 */
fun getControllerSession(application: Application): ClientAppSession =
  application.getControllerSessionOrNull() ?: error("no controller client is connected")

val Application.controllerSession: ClientAppSession
  @JvmName("controllerSession") get() = getControllerSession(this)

/**
 * False for a client that has no session or whose session is not a RemoteAppSession.
 */
val ClientId.isController: Boolean get() = (ClientSessionsManager.getAppSession(this) as? RemoteAppSession)?.isController == true
