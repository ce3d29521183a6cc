/*
 * Collects diagnostic logs in the background and opens the resulting file, leaving both the
 * collection itself and the remote-log permission check to subclasses. actionPerformed launches a
 * coroutine on the EDT that is bound to the project's lifetime. It first gets canCollectRemoteLogs
 * through allowCollectingRemoteLogs on the EDT, then runs collectLogs on the IO dispatcher. When
 * collectLogs returns a file, that file is opened, also on IO.
 */
package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.intellij.ide.actions.RevealFileAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal val logger = Logger.getInstance(CollectZippedLogsWithRemoteActionBase::class.java)

abstract class CollectZippedLogsWithRemoteActionBase : AnAction(), DumbAware, ActionRemoteBehaviorSpecification.Frontend {
  companion object {
    const val NOTIFICATION_GROUP_ID: String = ""
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project

    // Fall back to the eternal lifetime when there is no project to bind to
    val lifetime = project?.lifetime ?: Lifetime.Eternal
    // The coroutine is bound to this lifetime, so closing the project ends it, while a
    // project-less action runs under Lifetime.Eternal.
    lifetime.launch(Dispatchers.EDT) {
      val allowCollectingRemoteLogs = allowCollectingRemoteLogs(project)
      val zippedLogsFile = withContext(Dispatchers.IO) {
        collectLogs(e.project, allowCollectingRemoteLogs)
      }
      // A null result means there is nothing to open, and the action ends without any message.
      zippedLogsFile?.let {
        withContext(Dispatchers.IO) {
          RevealFileAction.openFile(it)
        }
      }
    }
  }

  // Called on Dispatchers.IO from actionPerformed, with collectClientLogs carrying the result of
  // canCollectRemoteLogs; return null when no file was produced.
  abstract suspend fun collectLogs(project: Project?, collectClientLogs: Boolean): File?

  internal fun allowCollectingRemoteLogs(project: Project?): Boolean {
    return canCollectRemoteLogs(project)
  }

  abstract fun canCollectRemoteLogs(project: Project?): Boolean
}
