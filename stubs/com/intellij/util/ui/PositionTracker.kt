// Stand-in for the host platform: com.intellij.util.ui.PositionTracker.
package com.intellij.util.ui

import com.intellij.ui.awt.RelativePoint
import java.awt.Component

/** Tells where something that follows [component] shows now. */
abstract class PositionTracker<T>(val component: Component?) {
  abstract fun recalculateLocation(target: T): RelativePoint?

  /** A point that doesn't move. */
  class Static<T>(private val point: RelativePoint?) : PositionTracker<T>(point?.component) {
    override fun recalculateLocation(target: T): RelativePoint? = point
  }
}
