// Stand-in for the host platform: com.intellij.idea.
package com.intellij.idea

import com.intellij.ide.AppLifecycleListener
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModernApplicationStarter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/** The starter of the IDE itself: creates the frame, then opens what the command line names. */
open class IdeStarter : ModernApplicationStarter() {
  override val isHeadless: Boolean get() = false
  override val canProcessExternalCommandLine: Boolean get() = canProcessExternalCommandLine()

  open fun canProcessExternalCommandLine(): Boolean = false

  override fun premain(args: List<String>) {}

  override suspend fun start(args: List<String>) = coroutineScope {
    val app = ApplicationManager.getApplication()
    openProjectIfNeeded(args, app, this, app.messageBus.syncPublisher(AppLifecycleListener.TOPIC))
  }

  protected open suspend fun openProjectIfNeeded(args: List<String>, app: Application, cs: CoroutineScope, publisher: AppLifecycleListener) {
    publisher.appFrameCreated(args)
  }
}
