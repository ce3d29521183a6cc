package com.jetbrains.rdserver.projectView

import com.intellij.ide.IdeView
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem

/** The folders of a guest's selection: the selected folders, and those of the selected files. */
class BackendIdeView(private val items: () -> List<PsiFileSystemItem>?) : IdeView {
  override val directories: Array<PsiDirectory>
    get() = items().orEmpty().mapNotNull { it as? PsiDirectory ?: (it as? PsiFile)?.containingDirectory }.distinct().toTypedArray()

  override val orChooseDirectory: PsiDirectory? get() = directories.singleOrNull()
}
