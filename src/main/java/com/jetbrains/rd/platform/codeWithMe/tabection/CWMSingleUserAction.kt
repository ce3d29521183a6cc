/*
 * Editor-tab action that shows one user, picked by position from the provider's list: each update
 * sorts the users and takes the one at index for the icon and short name.
 */
package com.jetbrains.rd.platform.codeWithMe.tabection

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.impl.tabActions.base.EditorTabBaseAction
import com.intellij.openapi.fileEditor.impl.tabActions.base.EditorTabDataProvider
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.control.icons.CircleFactories
import com.jetbrains.rd.platform.codeWithMe.toolbar.CodeWithMeUsersGroup

class CWMSingleUserAction(val index: Int,
                          provider: EditorTabDataProvider<RdUserModel>) : EditorTabBaseAction<RdUserModel>(provider) {
  override fun actionPerformed(e: AnActionEvent) {}
  override fun update(e: AnActionEvent) {
    val users = getList(e)

    // Hidden by default, so an index past the end of the list (for example index 2 with two users)
    // leaves the action hidden.
    e.presentation.isEnabledAndVisible = false
    
    if (users.isNotEmpty() && index < users.size) {
      // Sorting with the shared comparator on every update ties each index to the same user,
      // whatever order getList returns.
      val user = users.sortedWith(CodeWithMeUsersGroup.userComparator)[index]
      e.presentation.icon = CircleFactories.createUsersTabIcon(user)
      e.presentation.text = CodeWithMeUsersGroup.getName(user, short = true)
      
      e.presentation.isEnabledAndVisible = true
    }

    super.update(e)
  }
  
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }
}
