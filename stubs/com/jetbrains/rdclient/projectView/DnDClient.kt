// Stand-in for the thin-client host: com.jetbrains.rdclient.projectView (drag and drop in backend-driven trees).
package com.jetbrains.rdclient.projectView

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDEvent
import com.intellij.ide.dnd.DnDSource
import com.intellij.ide.dnd.DnDTarget
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RdDndTargetType
import javax.swing.tree.TreePath

/** Drags nodes out of a pane's tree. */
abstract class DnDClientSource(pane: AbstractProjectViewPane) : DnDSource

/** Drops on the nodes of a pane's tree: a drop on a node is done by the backend, into the node or after it by the node's type. */
abstract class DnDClientTarget<S : Any, T : Any>(private val treePane: AbstractProjectViewPane) : DnDTarget {
  abstract fun getSource(obj: Any): S?
  abstract fun getTarget(path: TreePath): T?
  abstract fun getTargetOrderType(target: T): RdDndTargetType
  abstract fun execute(source: S, target: T, orderType: RdDndOrderType, actionType: RdDndActionType)

  private fun targetAt(event: DnDEvent): T? {
    val point = event.point ?: return null
    return treePane.tree?.getClosestPathForLocation(point.x, point.y)?.let(::getTarget)
  }

  override fun update(event: DnDEvent): Boolean = event.attachedObject?.let(::getSource) != null && targetAt(event) != null

  override fun drop(event: DnDEvent) {
    val source = event.attachedObject?.let(::getSource) ?: return
    val target = targetAt(event) ?: return
    val order = if (getTargetOrderType(target) == RdDndTargetType.Reorder) RdDndOrderType.After else RdDndOrderType.Into
    execute(source, target, order, if ((event as? DnDActionEvent)?.action == DnDAction.COPY) RdDndActionType.Copy else RdDndActionType.Move)
  }
}

/** A drop with the action the user chose. */
class DnDActionEvent(attachedObject: Any?, point: java.awt.Point?, val action: DnDAction) : DnDEvent(attachedObject, point)
