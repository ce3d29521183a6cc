/*
 * Resolves the active changelist id per client session, keeping the base tracker's answer whenever
 * it gives one and otherwise giving guest clients a changelist from the backend manager.
 */
package com.jetbrains.rdserver.vcs

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.getCurrentSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.impl.ActiveChangeListTrackerImpl

class BackendActiveChangeListTracker(project: Project) : ActiveChangeListTrackerImpl(project) {
  override fun getActiveChangeListId(): String? {
    val activeChangeListId = super.getActiveChangeListId()
    if (activeChangeListId != null) return activeChangeListId
    // Without an active changelist the owner gets none, other clients get their own one
    if (getCurrentSession().isOwner) return null
    val backendChangeListManager = BackendChangeListManager.getInstance(project)
    // Keyed by the current client id; the safe call yields null if no changelist is created.
    return backendChangeListManager.createChangeListFor(ClientId.current)?.id
  }
}
