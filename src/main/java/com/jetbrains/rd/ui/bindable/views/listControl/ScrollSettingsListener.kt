/*
 * Switches a tree's auto-scroll mode to match the scroll setting it is invoked with. It chooses
 * between a selection listener on the tree and a model listener on the tree model. Each mode first
 * detaches the other mode's listener and then attaches its own, with the addition tied to the
 * lifetime.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.ui.treeStructure.Tree
import com.jetbrains.ide.model.uiautomation.BeScrollSettings
import com.jetbrains.rd.ui.addTreeModelListener
import com.jetbrains.rd.ui.addTreeSelectionListener
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.event.TreeModelListener
import javax.swing.event.TreeSelectionListener
import javax.swing.tree.DefaultTreeModel

class ScrollSettingsListener(
  private val tree: Tree,
  private val autoScrollToSelectionListener: TreeSelectionListener,
  private val treeModel: DefaultTreeModel,
  private val lifetime: Lifetime,
  private val autoScrollToEndListener: TreeModelListener
) : (BeScrollSettings) -> Unit {
  override fun invoke(scrollSettings: BeScrollSettings) {
    when (scrollSettings) {
      BeScrollSettings.AUTOSCROLL_TO_SELECTION -> {
        // Detaching the end listener first keeps scrolling on model changes from running alongside
        // scrolling on selection changes.
        treeModel.removeTreeModelListener(autoScrollToEndListener)
        tree.addTreeSelectionListener(lifetime, autoScrollToSelectionListener)
      }

      BeScrollSettings.AUTOSCROLL_TO_END -> {
        // Plain Swing removal of a listener that was never added has no effect, so this also works
        // on the first switch.
        tree.removeTreeSelectionListener(autoScrollToSelectionListener)
        treeModel.addTreeModelListener(lifetime, autoScrollToEndListener)
      }

      else -> {
        // No auto-scrolling: detach both listeners
        treeModel.removeTreeModelListener(autoScrollToEndListener)
        tree.removeTreeSelectionListener(autoScrollToSelectionListener)
      }
    }
  }
}
