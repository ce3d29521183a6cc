// Stand-in for the host platform: com.intellij.ide.projectView.ProjectViewNode.
package com.intellij.ide.projectView

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** A node of the project view, for a value that may stand for a file. */
abstract class ProjectViewNode<T : Any>(project: Project?, value: T) : AbstractTreeNode<T>(project, value) {
  open val virtualFile: VirtualFile? get() = null
}
