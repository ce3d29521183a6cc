/*
 * Answers a project's permission queries for a client id by reading the model held in that
 * client's application session. The file-write flag becomes a FileAccess value, and the other
 * fields are passed through as they are. PermissionManagerListener is a separate project-level
 * signal, which PermissionsDialog fires after changing models.
 */
package com.jetbrains.rdserver.permissions

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import com.jetbrains.rd.platform.codeWithMe.permissions.FileAccess
import com.jetbrains.rd.platform.codeWithMe.permissions.RunAccess
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.ToolWindowAccess

/** Hears the permissions of a project's guests change. */
interface PermissionManagerListener {
  fun permissionsChanged()

  companion object {
    @JvmField val TOPIC = Topic(PermissionManagerListener::class.java)
  }
}

/** The permissions of each client in a project, as its session's [ClientPermissionManager] holds them. */
@Service(Service.Level.PROJECT)
class PermissionManager(private val project: Project) {
  /**
   * A client id with no application session gets a fresh default model rather than an error.
   */
  private fun model(clientId: ClientId): PermissionModel =
    ClientSessionsManager.getAppSession(clientId)?.let { ClientPermissionManager.getInstance(it).model } ?: PermissionModel()

  /**
   * True maps to FullAccess and false to ReadOnly. Because the default model allows writes, an
   * unknown client gets FullAccess.
   */
  fun getFileAccess(clientId: ClientId): FileAccess = if (model(clientId).fileWriteAccess) FileAccess.FullAccess else FileAccess.ReadOnly

  fun getTerminalAccess(clientId: ClientId): TerminalAccessLevel = model(clientId).terminalAccess

  fun getRunAccess(clientId: ClientId): RunAccess = model(clientId).runAccess

  fun getToolWindowAccess(clientId: ClientId): ToolWindowAccess = model(clientId).toolWindowAccess

  companion object {
    fun getInstance(project: Project): PermissionManager = project.getService(PermissionManager::class.java)
  }
}
