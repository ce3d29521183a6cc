// Stand-in for the host platform: com.intellij.openapi.fileEditor.impl.tabActions.base.
package com.intellij.openapi.fileEditor.impl.tabActions.base

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/** Gives the items that an editor tab's action works on, for the tab of the event. */
fun interface EditorTabDataProvider<T> {
  fun getList(e: AnActionEvent): List<T>
}

/** An action on an editor tab, over the items its provider gives for that tab. */
abstract class EditorTabBaseAction<T>(private val provider: EditorTabDataProvider<T>) : AnAction() {
  protected fun getList(e: AnActionEvent): List<T> = provider.getList(e)
}
