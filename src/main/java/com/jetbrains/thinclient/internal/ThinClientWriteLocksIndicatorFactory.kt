/*
 * In internal mode only, offers a status-bar widget whose text says whether the thread reading it
 * may write at that moment.
 */
package com.jetbrains.thinclient.internal

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.jetbrains.thinclient.PlatformFrontendSplitBundle

/** In internal mode, a status-bar widget that tells whether this thread of the client holds the write lock. */
class ThinClientWriteLocksIndicatorFactory : StatusBarWidgetFactory {
  override val id: String get() = "ThinClientWriteLocksIndicator"

  override fun isAvailable(project: Project): Boolean = ApplicationManager.getApplication().isInternal

  override fun createWidget(project: Project): StatusBarWidget = object : StatusBarWidget {
    override val id: String get() = this@ThinClientWriteLocksIndicatorFactory.id
    // isWriteAccessAllowed is checked on each text read, on the reading thread, so the text can
    // differ between threads and from one read to the next.
    override val text: String
      get() = PlatformFrontendSplitBundle.message(if (ApplicationManager.getApplication().isWriteAccessAllowed) "status.bar.write.lock" else "status.bar.no.write.lock")
  }
}
