package com.jetbrains.rdserver.core

import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.ide.model.joinModel
import com.jetbrains.rdserver.ui.dialogs.CWMHostAcceptUserDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A remote client's requests to join the host's open projects: the host's user lets it in, or not, in [CWMHostAcceptUserDialog]. */
class RemoteJoinHost(session: RemoteAppSession) {
  init {
    session.protocol.joinModel.joinProject.set { _, folder ->
      val project = ProjectManager.getInstance().openProjects.firstOrNull { it.basePath == folder } ?: return@set false
      val accepted = withContext(Dispatchers.EDT) { CWMHostAcceptUserDialog(project, session.name, session.clientId).showAndGet() }
      if (accepted) ClientSessionsManager.register(RemoteProjectSession(project, session))
      accepted
    }
  }
}
