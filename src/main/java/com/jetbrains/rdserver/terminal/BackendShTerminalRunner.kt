/*
 * Narrows which terminal the parent runner may reuse for a script: local sessions keep the
 * parent's pick, and remote ones get only a terminal already bound in their own terminal host.
 */
package com.jetbrains.rdserver.terminal

import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.sh.run.terminal.ShTerminalRunner
import com.intellij.terminal.ui.TerminalWidget
import com.intellij.ui.content.Content

internal class BackendShTerminalRunner : ShTerminalRunner() {
  override fun getSuitableProcess(
    project: Project,
    content: Content,
    workingDirectory: String,
  ): Pair<Content, TerminalWidget>? {
    return super.getSuitableProcess(project, content, workingDirectory)?.let {
      val session = ClientSessionsUtil.getCurrentSession(project)
      if (session.isLocal)
        it
      else {
        // Each missing link (no widget, a connector that is not a BackendTtyConnector, or no
        // session id yet) returns null, which rejects the candidate instead of reusing a terminal
        // this client cannot see.
        val widget = it.second ?: return null
        val connector = widget.ttyConnector as? BackendTtyConnector ?: return null
        val sessionId = connector.sessionId ?: return null
        val host = BackendTerminalHost.getInstance(session)
        if (host.isSessionBound(sessionId)) it else null
      }
    }
  }
}
