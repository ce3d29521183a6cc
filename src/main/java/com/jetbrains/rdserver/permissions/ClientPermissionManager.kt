/*
 * Holds each client's permissions as one immutable model and announces changes on the application
 * message bus. Callers replace the whole model, for example with copy. The setter then publishes
 * the old and new values synchronously to ClientPermissionListener subscribers, but only when the
 * two differ by data-class equality. PermissionManager and PermissionsDialog reach this service
 * through the client's session.
 */
package com.jetbrains.rdserver.permissions

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Document
import com.intellij.util.messages.Topic
import com.jetbrains.rd.platform.codeWithMe.permissions.RunAccess
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.ToolWindowAccess

/** What a client may do on the host. */
data class PermissionModel(val terminalAccess: TerminalAccessLevel = TerminalAccessLevel.Disabled, val fileWriteAccess: Boolean = true,
                           val runAccess: RunAccess = RunAccess.Disabled, val toolWindowAccess: ToolWindowAccess = ToolWindowAccess.Restricted)

/** Hears a client's permissions change. */
interface ClientPermissionListener {
  /**
   * Runs on the thread that set the model, before the setter returns.
   */
  fun permissionsChanged(session: ClientAppSession, old: PermissionModel, model: PermissionModel)

  companion object {
    @JvmField val TOPIC = Topic(ClientPermissionListener::class.java)
  }
}

/** The permissions of one client session; each change is published to [ClientPermissionListener]s. */
@Service
class ClientPermissionManager(private val session: ClientAppSession) {
  /**
   * Volatile makes the latest model visible to every thread. The defaults disable the terminal and
   * run access, allow file writes and restrict tool windows.
   */
  @Volatile var model: PermissionModel = PermissionModel()
    set(value) {
      val old = field
      field = value
      // The field is written first, so listeners that read model see the new value. Setting an
      // equal model publishes nothing.
      if (old != value) ApplicationManager.getApplication().messageBus.syncPublisher(ClientPermissionListener.TOPIC).permissionsChanged(session, old, value)
    }

  val terminalAccess: TerminalAccessLevel get() = model.terminalAccess

  fun hasFileWriteAccess(): Boolean = model.fileWriteAccess

  /** Whether the client may see the document; the permission model hides no documents. */
  fun isVisible(document: Document): Boolean = true

  companion object {
    fun getInstance(session: ClientAppSession): ClientPermissionManager = session.getService(ClientPermissionManager::class.java)
    /**
     * A project session resolves to its application session's manager, so a client has one set of
     * permissions across all its projects.
     */
    fun getInstance(session: ClientProjectSession): ClientPermissionManager = getInstance(session.appSession)
  }
}
