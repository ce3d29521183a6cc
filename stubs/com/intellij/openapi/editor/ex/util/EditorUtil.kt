// Stand-in for the host platform: com.intellij.openapi.editor.ex.util.EditorUtil.
package com.intellij.openapi.editor.ex.util

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.MapDataContext
import com.intellij.openapi.editor.Editor

object EditorUtil {
  /** The data an action sees in [editor]: the editor and its project. */
  @JvmStatic fun getEditorDataContext(editor: Editor): DataContext =
    MapDataContext(mapOf(CommonDataKeys.EDITOR to editor, CommonDataKeys.PROJECT to editor.project))
}
