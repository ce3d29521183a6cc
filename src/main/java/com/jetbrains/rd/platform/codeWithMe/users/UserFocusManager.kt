package com.jetbrains.rd.platform.codeWithMe.users

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager

/** Which tool window has the focus: the local user's, and the lead's as the session reports it. */
class UserFocusManager(private val project: Project) {
  val currentActiveToolWindowId: String?
    get() = ToolWindowManager.getInstance(project).activeToolWindowId

  @Volatile var leadActiveToolWindowId: String? = null

  companion object {
    fun getInstance(project: Project): UserFocusManager = project.service()
  }
}
