/*
 * Lists who follows a client in a project by reading the follower sessions kept in that client's
 * ClientFollowMeManager; no session or manager gives an empty list.
 */
package com.jetbrains.rdserver.followMe

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/** Who follows whom in a project. */
@Service(Service.Level.PROJECT)
class FollowMeManager(private val project: Project) {
  /** The clients that follow [clientId] here. */
  fun getFollowers(clientId: ClientId): List<ClientId> =
    ClientSessionsManager.getProjectSession(project, clientId)?.getService(ClientFollowMeManager::class.java)?.followerSessions?.map { it.clientId }
    ?: emptyList()

  companion object {
    // The project-level service, so each project has its own.
    fun getInstance(project: Project): FollowMeManager = project.getService(FollowMeManager::class.java)
  }
}
