// Stand-in for the host platform: com.intellij.ui.tree (visitors and the asynchronous tree model).
package com.intellij.ui.tree

import com.intellij.openapi.Disposable
import org.jetbrains.concurrency.Promise
import java.util.concurrent.CompletableFuture
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

/** Walks a tree: for each path, says whether to go on, skip, or stop there. */
fun interface TreeVisitor {
  enum class Action { CONTINUE, INTERRUPT, SKIP_CHILDREN, SKIP_SIBLINGS }

  fun visit(path: TreePath): Action
}

/** A tree model whose nodes load in the background; it walks its tree for visitors. */
class AsyncTreeModel(private val model: TreeModel, showLoadingNode: Boolean, parent: Disposable) : TreeModel {
  override fun getRoot(): Any? = model.root
  override fun getChild(parent: Any?, index: Int): Any? = model.getChild(parent, index)
  override fun getChildCount(parent: Any?): Int = model.getChildCount(parent)
  override fun isLeaf(node: Any?): Boolean = model.isLeaf(node)
  override fun valueForPathChanged(path: TreePath?, newValue: Any?) = model.valueForPathChanged(path, newValue)
  override fun getIndexOfChild(parent: Any?, child: Any?): Int = model.getIndexOfChild(parent, child)
  override fun addTreeModelListener(l: TreeModelListener?) = model.addTreeModelListener(l)
  override fun removeTreeModelListener(l: TreeModelListener?) = model.removeTreeModelListener(l)

  /** Walks the tree in the background, depth first; the promise gives the path the visitor stopped at, or null. */
  fun accept(visitor: TreeVisitor, allowLoading: Boolean): Promise<TreePath?> = Promise(CompletableFuture.supplyAsync {
    val root = model.root ?: return@supplyAsync null
    walk(TreePath(root), visitor)
  })

  private fun walk(path: TreePath, visitor: TreeVisitor): TreePath? {
    when (visitor.visit(path)) {
      TreeVisitor.Action.INTERRUPT -> return path
      TreeVisitor.Action.SKIP_CHILDREN, TreeVisitor.Action.SKIP_SIBLINGS -> return null
      TreeVisitor.Action.CONTINUE -> {}
    }
    val node = path.lastPathComponent
    for (i in 0 until model.getChildCount(node)) {
      walk(path.pathByAddingChild(model.getChild(node, i)), visitor)?.let { return it }
    }
    return null
  }
}
