package com.jetbrains.rdserver.editors

import com.intellij.openapi.rd.util.launchOnUi
import com.jetbrains.codeWithMe.model.codeWithMeSolutionExtModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager

/**
 * Hands each remote project session over to the project-level caret synchronizer,
 * unless the host runs in unattended mode.
 */
internal class MultiUserCaretSynchronizer(session: RemoteProjectSession) : LifetimedService() {
  init {
    serviceLifetime.launchOnUi {
      // Access the solution's Code With Me model before anything else
      session.solution.codeWithMeSolutionExtModel

      if (UnattendedHostManager.getInstance().isUnattendedMode) return@launchOnUi
      val projectService = MultiUserCaretSynchronizerProjectService.getInstance(session.project)
      projectService.handleGuest(serviceLifetime, session)
    }
  }
}
