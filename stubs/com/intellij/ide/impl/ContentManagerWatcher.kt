// Stand-in for the host platform: com.intellij.ide.impl.ContentManagerWatcher.
package com.intellij.ide.impl

import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener

object ContentManagerWatcher {
  /** Hides the tool window once the last of its contents is removed. */
  @JvmStatic fun watchContentManager(toolWindow: ToolWindow, contentManager: ContentManager) {
    contentManager.addContentManagerListener(object : ContentManagerListener {
      override fun contentRemoved(event: ContentManagerEvent) {
        if (contentManager.contents.isEmpty()) toolWindow.hide(null)
      }
    })
  }
}
