// Stand-in for the host platform: com.intellij.util.ui.tree.TreeUtil.
package com.intellij.util.ui.tree

import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.TreeVisitor
import org.jetbrains.concurrency.Promise
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

object TreeUtil {
  /** The tree's usual keys; Swing's own bindings serve in the stand-in. */
  @JvmStatic fun installActions(tree: JTree) {}

  /** The user object of the path's last node, if it is a [type]. */
  @JvmStatic fun <T> getLastUserObject(type: Class<T>, path: TreePath?): T? {
    val last = path?.lastPathComponent ?: return null
    val userObject = (last as? DefaultMutableTreeNode)?.userObject ?: last
    return if (type.isInstance(userObject)) type.cast(userObject) else null
  }

  /** Finds the path the visitor stops at, and expands its parents. */
  @Suppress("UNCHECKED_CAST")
  @JvmStatic fun promiseMakeVisible(tree: JTree, visitor: TreeVisitor): Promise<TreePath> {
    val model = tree.model as? AsyncTreeModel ?: return Promise<TreePath?>().also { it.setResult(null) } as Promise<TreePath>
    return model.accept(visitor, true).onSuccess { path -> if (path != null) SwingUtilities.invokeLater { tree.expandPath(path.parentPath) } } as Promise<TreePath>
  }

  @JvmStatic fun selectPath(tree: JTree, path: TreePath) {
    tree.selectionPath = path
    tree.scrollPathToVisible(path)
  }
}
