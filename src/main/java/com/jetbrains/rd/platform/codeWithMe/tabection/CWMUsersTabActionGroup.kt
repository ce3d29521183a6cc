package com.jetbrains.rd.platform.codeWithMe.tabection

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.fileEditor.impl.tabActions.base.EditorTabDataProvider
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.carets.RemoteCaretHighlighterRenderer

/** The users whose carets are in the document of an editor tab. */
class RemoteCaretUsersProvider : EditorTabDataProvider<RdUserModel> {
  override fun getList(e: AnActionEvent): List<RdUserModel> {
    val editor = e.getData(CommonDataKeys.EDITOR) ?: return emptyList()
    val markup = DocumentMarkupModel.forDocument(editor.document, editor.project, false) ?: return emptyList()
    return markup.allHighlighters.mapNotNull { (it.customRenderer as? RemoteCaretHighlighterRenderer)?.data?.user }.distinct()
  }
}

/** The icons of an editor tab for the users who are in its document, one action for each of them. */
class CWMUsersTabActionGroup : ActionGroup() {
  private val provider = RemoteCaretUsersProvider()

  override fun getChildren(e: AnActionEvent?): Array<AnAction> =
    Array(e?.let { provider.getList(it).size } ?: 0) { CWMSingleUserAction(it, provider) }
}
