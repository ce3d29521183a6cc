// Stand-in for the host platform: com.intellij.ui.awt.
package com.intellij.ui.awt

import java.awt.Component
import java.awt.Point
import javax.swing.SwingUtilities

/** A point relative to a component. */
class RelativePoint(val component: Component, val point: Point) {
  val originalComponent: Component get() = component
  val originalPoint: Point get() = point
  val screenPoint: Point get() = Point(point).also { SwingUtilities.convertPointToScreen(it, component) }
}
