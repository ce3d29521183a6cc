package com.jetbrains.rdserver.vcs

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.changes.ChangeListManager
import com.intellij.openapi.vcs.changes.ChangeListManagerGate
import com.intellij.openapi.vcs.changes.LocalChangeList

/** Gives each guest a changelist of its own, named after the guest. */
@Service(Service.Level.PROJECT)
class BackendChangeListManager(private val project: Project) {
  /** The client's changelist, found or created through the gate while changes are sorted, else through the manager. */
  fun createChangeListFor(clientId: ClientId, gate: ChangeListManagerGate? = null): LocalChangeList? {
    if (clientId == ClientId.localId) return null
    val name = "Changes of ${clientId.value}"
    return gate?.findOrCreateList(name, null) ?: ChangeListManager.getInstance(project).addChangeList(name, null)
  }

  companion object {
    fun getInstance(project: Project): BackendChangeListManager = project.getService(BackendChangeListManager::class.java)
  }
}
