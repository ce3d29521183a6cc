// Stand-in for the host platform: com.intellij.openapi.wm.impl.content.tabActions.
package com.intellij.openapi.wm.impl.content.tabActions

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ActiveIcon
import com.intellij.ui.content.Content

/** An icon on a tool window's content tab: the host shows it while it is available and runs it on a click. */
abstract class ContentTabAction(val icon: ActiveIcon) {
  abstract fun runAction()
  abstract val available: Boolean
}

/** Gives the actions of a content tab; registered as com.intellij.contentTabActionProvider. */
interface ContentTabActionProvider {
  fun createTabActions(project: Project, toolWindowId: String, content: Content): List<ContentTabAction>
}
