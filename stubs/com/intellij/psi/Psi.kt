// Stand-in for the host platform: com.intellij.psi (the files and folders of a project as program elements).
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** An element of a project's program: a file, a folder, or a part of a file. */
interface PsiElement {
  val project: Project?
  val containingFile: PsiFile?
}

/** A file or a folder. */
interface PsiFileSystemItem : PsiElement {
  val virtualFile: VirtualFile
}

interface PsiFile : PsiFileSystemItem {
  val containingDirectory: PsiDirectory?
}

interface PsiDirectory : PsiFileSystemItem
