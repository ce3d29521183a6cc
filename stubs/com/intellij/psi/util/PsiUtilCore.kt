// Stand-in for the host platform: com.intellij.psi.util.PsiUtilCore.
package com.intellij.psi.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem

object PsiUtilCore {
  /** The file or folder element of [file]. */
  @JvmStatic fun findFileSystemItem(project: Project?, file: VirtualFile?): PsiFileSystemItem? = when {
    // A null project or an invalid file still gives an element here, unlike the platform, which
    // gives null.
    file == null -> null
    file.isDirectory -> Directory(project, file)
    else -> File(project, file)
  }

  private data class Directory(override val project: Project?, override val virtualFile: VirtualFile) : PsiDirectory {
    override val containingFile: PsiFile? get() = null
  }

  private data class File(override val project: Project?, override val virtualFile: VirtualFile) : PsiFile {
    override val containingFile: PsiFile get() = this
    override val containingDirectory: PsiDirectory? get() = virtualFile.parent?.let { Directory(project, it) }
  }
}
