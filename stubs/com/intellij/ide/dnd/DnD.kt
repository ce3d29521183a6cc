// Stand-in for the host platform: com.intellij.ide.dnd (drag and drop between components).
package com.intellij.ide.dnd

import java.awt.Point
import java.awt.datatransfer.Transferable
import java.awt.dnd.DragSourceDropEvent
import javax.swing.JComponent

enum class DnDAction { COPY, MOVE, LINK }

/** What a drag carries. */
class DnDDragStartBean(val attachedObject: Any)

/** A drag over or onto a target. */
open class DnDEvent(val attachedObject: Any?, val point: Point?)

/** A component that drags start from. */
interface DnDSource {
  fun canStartDragging(action: DnDAction?, dragOrigin: Point): Boolean
  fun startDragging(action: DnDAction?, dragOrigin: Point): DnDDragStartBean?
  fun getName(bean: DnDDragStartBean): String? = null
  fun dragDropEnd(dragEvent: DnDEvent?, dropEvent: DragSourceDropEvent?) {}
}

/** A component that drops land on. */
interface DnDTarget {
  fun update(event: DnDEvent): Boolean
  fun drop(event: DnDEvent)
}

/** A drop target of data from outside the IDE. */
interface DnDNativeTarget : DnDTarget {
  /** What a drag from outside carries. */
  class EventInfo(val transferable: Transferable)
}

/** Joins sources and targets to their components. */
open class DnDManager {
  val sources: MutableMap<JComponent, DnDSource> = java.util.concurrent.ConcurrentHashMap()
  val targets: MutableMap<JComponent, DnDTarget> = java.util.concurrent.ConcurrentHashMap()

  fun registerSource(source: DnDSource, component: JComponent) {
    sources[component] = source
  }

  fun registerTarget(target: DnDTarget, component: JComponent) {
    targets[component] = target
  }

  companion object {
    private val instance = DnDManager()
    @JvmStatic fun getInstance(): DnDManager = instance
  }
}
