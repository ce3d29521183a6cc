/*
 * Gives each tool window content tab one action with the shared-session icon. The users that
 * action stands for are looked up from the focus and user managers each time they are asked for.
 */
package com.jetbrains.rd.platform.codeWithMe.tabection

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ActiveIcon
import com.intellij.openapi.wm.impl.content.tabActions.ContentTabAction
import com.intellij.openapi.wm.impl.content.tabActions.ContentTabActionProvider
import com.intellij.ui.content.Content
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.users.UserFocusManager
import com.jetbrains.rd.platform.codeWithMe.users.UserManager

/** Marks the content tab of a tool window that other users of the session look at: the lead's, or the local user's for the followers. */
class CWMContentTabActionProvider : ContentTabActionProvider {
  override fun createTabActions(project: Project, toolWindowId: String, content: Content): List<ContentTabAction> =
    listOf(CWMContentTabAction(project, this, toolWindowId, content, ActiveIcon(AllIcons.CodeWithMe.CwmShared)))

  /**
   * Only the tool window id decides, and the content is not consulted. If the lead's active tool
   * window is also the local user's, the first branch wins and only the lead is returned.
   */
  fun getUsersFor(project: Project, toolWindowId: String, content: Content): List<RdUserModel> {
    val focus = UserFocusManager.getInstance(project)
    val userManager = UserManager.getInstance(project)
    return when (toolWindowId) {
      focus.leadActiveToolWindowId -> listOfNotNull(userManager.lead.value)
      focus.currentActiveToolWindowId -> userManager.followers.toList()
      else -> emptyList()
    }
  }
}
