/*
 * Shows a backend project view as a Swing tree. ThinClientTreeModel asks the pane model's
 * getChildren once per node, blocking the caller, and caches the answer until invalidate or
 * refresh drops it and tells the listeners. Selecting a file first asks the backend for the file's
 * node path. The clipboard and delete actions send the selected node ids to the backend as one
 * clipboard action, and the ids of a cut stay in cutMarker until the next cut or paste.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.ide.SelectInTarget
import com.intellij.openapi.actionSystem.CopyProvider
import com.intellij.openapi.actionSystem.CutProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DeleteProvider
import com.intellij.openapi.actionSystem.PasteProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.tree.TreeVisitor
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.ProjectViewClipboardAction
import com.jetbrains.codeWithMe.model.ProjectViewClipboardActionKind
import com.jetbrains.codeWithMe.model.ProjectViewPaneModel
import com.jetbrains.rd.ide.vfs.IProtocolVirtualFile
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.fs.ThinClientVirtualFileSystem
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import kotlinx.coroutines.runBlocking
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

/** A view of the backend's project view in a project of the client, for the session's lifetime. */
class ThinClientProjectViewPaneBinding internal constructor(val project: Project, val lifetime: Lifetime, val model: ProjectViewPaneModel,
                                                            internal val fileSystem: ThinClientVirtualFileSystem)

/** The tree of a backend project view; the children of each node are asked of the backend once, until invalidated. */
class ThinClientTreeModel(private val binding: ThinClientProjectViewPaneBinding) : TreeModel {
  /**
   * A private sentinel object stands for the invisible root and is the cache key of the top level.
   */
  private val root = Any()
  /**
   * Keyed by node; nodes compare by id and binding, so a new node object with the same id finds
   * the cached children.
   */
  private val children = java.util.concurrent.ConcurrentHashMap<Any, List<ThinClientProjectViewNode>>()
  private val listeners = CopyOnWriteArrayList<TreeModelListener>()

  /**
   * A null node is read as the root. When two threads miss at the same time, each may call the
   * backend, and the list stored first is the one kept.
   */
  private fun childrenOf(node: Any?): List<ThinClientProjectViewNode> = children.getOrPut(node ?: root) {
    // The root, and any object that is not a node, ask with a null id.
    val id = (node as? ThinClientProjectViewNode)?.value?.id
    // runBlocking holds the calling thread until the backend answers; each returned datum is
    // wrapped in a new node.
    runBlocking { binding.model.getChildren.startSuspending(binding.lifetime, id) }.map { ThinClientProjectViewNode(binding, it) }
  }

  override fun getRoot(): Any = root
  override fun getChild(parent: Any?, index: Int): Any = childrenOf(parent)[index]
  /**
   * A leaf reports zero children without asking the backend, so showing a file costs no round
   * trip.
   */
  override fun getChildCount(parent: Any?): Int = if (isLeaf(parent)) 0 else childrenOf(parent).size
  /**
   * The root and objects that are not nodes are never leaves, so the tree always asks for their
   * children.
   */
  override fun isLeaf(node: Any?): Boolean = (node as? ThinClientProjectViewNode)?.value?.isLeaf ?: false
  /**
   * Gives -1 when the child is not in the cached list, as the TreeModel contract allows.
   */
  override fun getIndexOfChild(parent: Any?, child: Any?): Int = childrenOf(parent).indexOf(child)
  override fun valueForPathChanged(path: TreePath?, newValue: Any?) {}
  override fun addTreeModelListener(l: TreeModelListener) {
    listeners.add(l)
  }

  override fun removeTreeModelListener(l: TreeModelListener) {
    listeners.remove(l)
  }

  /** Forgets all nodes: the tree is asked of the backend again. */
  fun invalidate() {
    children.clear()
    // One structure-changed event at the root makes listeners reload the whole tree, which then
    // fills the cache again on demand.
    listeners.forEach { it.treeStructureChanged(TreeModelEvent(this, TreePath(root))) }
  }

  /** Shows the paths again: their presentation, or with [structure] their children as well. */
  fun refresh(paths: List<TreePath>, structure: Boolean) {
    for (path in paths) {
      // Only the last node's children are dropped; cached levels below it stay under their own
      // nodes.
      if (structure) children.remove(path.lastPathComponent)
      val event = TreeModelEvent(this, path)
      // Without structure, listeners only redraw the node and its cached children stay.
      listeners.forEach { if (structure) it.treeStructureChanged(event) else it.treeNodesChanged(event) }
    }
  }

  /**
   * Runs the action at once when already on the UI thread, else posts it there.
   */
  fun runOrInvokeLater(action: () -> Unit) = UIUtil.invokeLaterIfNeeded(action)
}

class ThinClientProjectViewTree(val project: Project, model: TreeModel) : Tree(model)

/** Finds the node with the id. */
class ThinClientTreeVisitor(private val model: ProjectViewPaneModel, private val id: Int) : TreeVisitor {
  /**
   * Stops the walk at the first path whose last node has the id; every other path, the root
   * included, continues.
   */
  override fun visit(path: TreePath): TreeVisitor.Action =
    if ((path.lastPathComponent as? ThinClientProjectViewNode)?.value?.id == id) TreeVisitor.Action.INTERRUPT else TreeVisitor.Action.CONTINUE
}

/** Selects a file's node in the pane: the backend tells which node shows the file. */
class ThinClientProjectViewSelectInTarget(private val pane: ThinClientProjectViewPane) : SelectInTarget {
  /**
   * Gives a cancelled promise when the file has no backend file id, or when the backend returns no
   * path or an empty one. Otherwise it selects the deepest node of the path.
   */
  fun selectIn(project: Project, file: VirtualFile, requestFocus: Boolean): Promise<*> {
    val fileId = (file as? IProtocolVirtualFile)?.fileId ?: return Promises.cancelledPromise<Any>()
    // Blocks until the backend gives the file's node path, which may be null.
    val path = runBlocking { pane.binding.model.findFile.startSuspending(pane.binding.lifetime, fileId) }
    return path?.lastOrNull()?.let { pane.select(it, requestFocus) } ?: Promises.cancelledPromise<Any>()
  }

  override fun toString(): String = pane.title
}

/** The clipboard of the project view's nodes: the backend copies, cuts, pastes and deletes; the cut nodes stay marked until pasted. */
object ThinClientCopyPasteProvider : CopyProvider, CutProvider, PasteProvider, DeleteProvider {
  /**
   * Shared by every pane, since the provider is a single object; a concurrent set.
   */
  val cutMarker: MutableSet<Int> = java.util.concurrent.ConcurrentHashMap.newKeySet()

  private fun selected(dataContext: DataContext): List<ThinClientProjectViewNode> =
    dataContext.getData(PlatformCoreDataKeys.SELECTED_ITEMS).orEmpty().filterIsInstance<ThinClientProjectViewNode>()

  /**
   * The action goes through the first selected node's binding, that is, that pane's model. With
   * nothing selected, nothing is sent and the id list is empty.
   */
  private fun send(kind: ProjectViewClipboardActionKind, dataContext: DataContext): List<Int> {
    val nodes = selected(dataContext)
    val ids = nodes.map { it.value.id }
    nodes.firstOrNull()?.binding?.model?.clipboardAction?.fire(ProjectViewClipboardAction(kind, ids))
    return ids
  }

  override fun performCopy(dataContext: DataContext) {
    send(ProjectViewClipboardActionKind.Copy, dataContext)
  }

  override fun isCopyEnabled(dataContext: DataContext): Boolean = selected(dataContext).isNotEmpty()

  override fun performCut(dataContext: DataContext) {
    // A new cut replaces the marks of any earlier one.
    cutMarker.clear()
    cutMarker.addAll(send(ProjectViewClipboardActionKind.Cut, dataContext))
  }

  override fun isCutEnabled(dataContext: DataContext): Boolean = selected(dataContext).isNotEmpty()

  override fun performPaste(dataContext: DataContext) {
    send(ProjectViewClipboardActionKind.Paste, dataContext)
    // Cleared after the paste is sent, whether the clipboard held a cut or a copy.
    cutMarker.clear()
  }

  /**
   * Paste needs exactly one selected node as its target, so zero or two selected nodes disable it.
   */
  override fun isPastePossible(dataContext: DataContext): Boolean = selected(dataContext).size == 1
  override fun isPasteEnabled(dataContext: DataContext): Boolean = isPastePossible(dataContext)

  override fun deleteElement(dataContext: DataContext) {
    send(ProjectViewClipboardActionKind.Delete, dataContext)
  }

  override fun canDeleteElement(dataContext: DataContext): Boolean = selected(dataContext).isNotEmpty()
}
