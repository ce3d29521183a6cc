package com.jetbrains.rd.platform.codeWithMe.toolWindow

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.ui.content.Content
import com.jetbrains.rd.ide.model.RdContentTabName

/** Names the selected tab of a tool window for clients; null leaves the tab's own name. */
interface ToolWindowContentTabNameProvider {
  fun getSelectedContentName(project: Project, toolWindowId: String, content: Content): RdContentTabName?

  companion object {
    val EP_NAME = ExtensionPointName<ToolWindowContentTabNameProvider>("com.jetbrains.rd.platform.codeWithMe.toolWindow.ToolWindowContentTabNameProvider")
  }
}
