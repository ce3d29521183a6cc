/*
 * Wraps one node of a backend project view for the platform's tree. Its children are fetched from
 * the backend on every call. A node with a file id resolves that id through the binding's file
 * system and opens the file in an editor.
 */
package com.jetbrains.thinclient.projectView.nodes

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.codeWithMe.model.ProjectViewNodeData
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPaneBinding
import kotlinx.coroutines.runBlocking

/** A node of a backend project view; it opens its file when there is one. */
class ThinClientProjectViewNode(val binding: ThinClientProjectViewPaneBinding, data: ProjectViewNodeData) :
  AbstractTreeNode<ProjectViewNodeData>(binding.project, data) {
  override val name: String get() = value.name
  /**
   * The numeric id as text, so id 42 gives "42".
   */
  val id: String get() = value.id.toString()

  /** How the node shows and takes drops. */
  val descriptor: ProjectViewNodeData get() = value

  fun getVirtualFile(): VirtualFile? = value.fileId?.let { binding.fileSystem.findFile(it) }

  /**
   * Unlike ThinClientTreeModel, nothing is cached here: each call blocks until the backend answers
   * and builds new nodes.
   */
  override fun getChildren(): Collection<AbstractTreeNode<*>> =
    runBlocking { binding.model.getChildren.startSuspending(binding.lifetime, value.id) }.map { ThinClientProjectViewNode(binding, it) }

  override fun canNavigate(): Boolean = value.fileId != null

  override fun navigate(requestFocus: Boolean) {
    // A node without a file id does nothing.
    val file = getVirtualFile() ?: return
    OpenFileDescriptor(binding.project, file).navigate(requestFocus)
  }

  /**
   * Nodes from different bindings differ even with the same id; hashCode uses the id alone, which
   * stays consistent with this.
   */
  override fun equals(other: Any?): Boolean = other is ThinClientProjectViewNode && other.value.id == value.id && other.binding === binding
  override fun hashCode(): Int = value.id
}
