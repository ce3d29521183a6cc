// Stand-in for the host platform: com.intellij.openapi.client (the sessions the host keeps).
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ServiceContainer
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the host's client sessions in lists and makes the local project session on first query.
 * ClientKind here has only LOCAL and REMOTE and a kind query matches by equality, unlike the
 * platform, whose ClientKind also has kinds such as GUEST, CONTROLLER and ALL that match several
 * sessions.
 */
enum class ClientKind { LOCAL, REMOTE }

/** A client's application-level session, with its own services. */
open class ClientAppSessionImpl(private val clientId: ClientId, private val kind: ClientKind) :
  ServiceContainer("applicationService", forClients = true), ClientAppSession {
  override fun getClientId(): ClientId = clientId
  override fun getKind(): ClientKind = kind
  override fun getProjectSessions(): List<ClientProjectSession> =
    ClientSessionsManager.projectSessions.filter { it.appSession === this }
}

/** A client's session in one project, with its own services. */
open class ClientProjectSessionImpl(private val project: Project, private val appSession: ClientAppSession) :
  ServiceContainer("projectService", forClients = true), ClientProjectSession {
  override fun getClientId(): ClientId = appSession.clientId
  override fun getKind(): ClientKind = appSession.kind
  override fun getProject(): Project = project
  override fun getAppSession(): ClientAppSession = appSession
}

/** The host's client sessions: the local one, and those that remote clients open and close. */
object ClientSessionsManager {
  internal val appSessions = CopyOnWriteArrayList<ClientAppSession>()
  internal val projectSessions = CopyOnWriteArrayList<ClientProjectSession>()
  private val local: ClientAppSession by lazy { ClientAppSessionImpl(ClientId.localId, ClientKind.LOCAL) }

  /** Adds a session when its client connects; it is removed when the session is disposed. */
  fun register(session: ClientSession) {
    when (session) {
      is ClientAppSession -> appSessions.add(session)
      is ClientProjectSession -> projectSessions.add(session)
    }
    val tag = if (session is ClientAppSession) "applicationService" else "projectService"
    com.intellij.openapi.application.impl.ApplicationImpl.preloadServices(session as ServiceContainer, tag, forClients = true)
    if (session is ClientProjectSession && session.isGuest) updateUsers(session)
    com.intellij.openapi.util.Disposer.register(session as com.intellij.openapi.Disposable) { unregister(session) }
  }

  /** Removes a session when its client leaves, and ends it. */
  fun unregister(session: ClientSession) {
    if (!appSessions.remove(session) && !projectSessions.remove(session)) return
    if (session is ClientProjectSession && session.isGuest) updateUsers(session)
    com.intellij.openapi.util.Disposer.dispose(session as com.intellij.openapi.Disposable)
  }

  /** The collaboration plugin's users of the session's project: a guest follows the host from when it joins until it leaves. */
  private fun updateUsers(session: ClientProjectSession) {
    val users = UserManager.getInstance(session.project)
    if (session in projectSessions) users.followers.add(session.clientId) else users.followers.remove(session.clientId)
    users.hasGuests.set(projectSessions.any { it.project === session.project && it.isGuest })
  }

  fun getAppSession(clientId: ClientId): ClientAppSession? =
    if (clientId == ClientId.localId) local else appSessions.firstOrNull { it.clientId == clientId }

  fun getAppSessions(kind: ClientKind): List<ClientAppSession> = (listOf(local) + appSessions).filter { it.kind == kind }

  fun getProjectSession(project: Project, clientId: ClientId): ClientProjectSession? =
    projectSessions.firstOrNull { it.project === project && it.clientId == clientId }
    ?: if (clientId == ClientId.localId) localProjectSession(project) else null

  fun getProjectSessions(project: Project, kind: ClientKind): List<ClientProjectSession> =
    (listOf(localProjectSession(project)) + projectSessions.filter { it.project === project }).filter { it.kind == kind }

  private fun localProjectSession(project: Project): ClientProjectSession = synchronized(this) {
    projectSessions.firstOrNull { it.project === project && it.isLocal }
    ?: ClientProjectSessionImpl(project, local).also { projectSessions.add(it) }
  }

  fun forEachGuestAppSession(action: (ClientAppSession) -> Unit) = appSessions.filter { it.isGuest }.forEach(action)

  fun forEachGuestProjectSession(project: Project, action: (ClientProjectSession) -> Unit) =
    projectSessions.filter { it.project === project && it.isGuest }.forEach(action)
}

object ClientSessionsUtil {
  fun getCurrentSession(project: Project): ClientProjectSession =
    ClientSessionsManager.getProjectSession(project, ClientId.current) ?: error("no session of ${ClientId.current} in $project")

  fun getCurrentSession(application: Application): ClientAppSession =
    ClientSessionsManager.getAppSession(ClientId.current) ?: error("no session of ${ClientId.current}")

  fun forEachSession(project: Project, kind: ClientKind, action: (ClientProjectSession) -> Unit) =
    ClientSessionsManager.getProjectSessions(project, kind).forEach { ClientId.withClientId(it.clientId) { action(it) } }

  suspend fun forEachSessionSuspending(application: Application, kind: ClientKind, action: suspend (ClientAppSession) -> Unit) {
    for (session in ClientSessionsManager.getAppSessions(kind)) action(session)
  }
}

fun getCurrentSession(): ClientAppSession = ClientSessionsUtil.getCurrentSession(ApplicationManager.getApplication())
