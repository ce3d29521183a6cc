// Stand-in for the host platform: com.intellij.psi.util.PsiUtilBase.
package com.intellij.psi.util

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

object PsiUtilBase {
  /** The file whose document [editor] shows, if it comes from a file. */
  @JvmStatic fun getPsiFileInEditor(editor: Editor, project: Project?): PsiFile? =
    FileDocumentManager.getFile(editor.document)?.let { PsiUtilCore.findFileSystemItem(project, it) as? PsiFile }
}
