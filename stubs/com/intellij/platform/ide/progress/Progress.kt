// Stand-in for the host platform: com.intellij.platform.ide.progress.
package com.intellij.platform.ide.progress

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/** Runs [action] under a background progress named [title]; the stand-in logs the title. */
suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellable: Boolean = true, action: suspend CoroutineScope.() -> T): T {
  Logger.getInstance("withBackgroundProgress").info(title)
  return coroutineScope(action)
}
