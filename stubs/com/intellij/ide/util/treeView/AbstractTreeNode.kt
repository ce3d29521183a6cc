// Stand-in for the host platform: com.intellij.ide.util.treeView.AbstractTreeNode.
package com.intellij.ide.util.treeView

import com.intellij.openapi.project.Project

/** A node of a tree of a project, standing for a value. */
abstract class AbstractTreeNode<T : Any>(val project: Project?, val value: T) : com.intellij.pom.Navigatable {
  abstract val name: String?
  abstract fun getChildren(): Collection<AbstractTreeNode<*>>
  override fun canNavigate(): Boolean = false
  override fun navigate(requestFocus: Boolean) {}

  override fun toString(): String = name ?: value.toString()
}
