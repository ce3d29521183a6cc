/*
 * Tool-window content tab action that does nothing when run and is available only while the
 * project is live and the provider lists users for that content.
 */
package com.jetbrains.rd.platform.codeWithMe.tabection

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ActiveIcon
import com.intellij.openapi.wm.impl.content.tabActions.ContentTabAction
import com.intellij.ui.content.Content

internal class CWMContentTabAction(private val project: Project,
                                   private val provider: CWMContentTabActionProvider,
                                   private val toolWindowId: String,
                                   private val content: Content,
                                   icon: ActiveIcon) : ContentTabAction(icon) {
  override fun runAction() {}
  override val available: Boolean
    get() = !project.isDisposed && provider.getUsersFor(project, toolWindowId, content).isNotEmpty()
}
