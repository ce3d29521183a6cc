// Stand-in for the host platform: com.intellij.util.ContentsUtil.
package com.intellij.util

import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager

object ContentsUtil {
  @JvmStatic fun closeContentTab(contentManager: ContentManager, content: Content) {
    contentManager.removeContent(content, true)
  }
}
