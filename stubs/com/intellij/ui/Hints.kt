// Stand-in for the host platform: com.intellij.ui (lightweight hints).
package com.intellij.ui

import java.awt.Color
import java.awt.Point
import java.util.EventListener
import java.util.EventObject
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent

interface HintListener : EventListener {
  fun hintHidden(event: EventObject)
}

/** A hint shown inside a window, over its layered pane; hiding it tells its listeners. */
open class LightweightHint(val component: JComponent) {
  private val listeners = CopyOnWriteArrayList<HintListener>()
  var isVisible: Boolean = false
    private set
  var location: Point? = null
    private set

  /**
   * Only the point and the visibility flag are recorded; unlike the platform's hint, nothing is
   * added to a window or painted.
   */
  fun show(at: Point) {
    location = at
    isVisible = true
  }

  fun hide() {
    if (!isVisible) return
    isVisible = false
    listeners.forEach { it.hintHidden(EventObject(this)) }
  }

  fun addHintListener(listener: HintListener) = listeners.add(listener)
  fun removeHintListener(listener: HintListener) = listeners.remove(listener)
}

/** How a hint looks and shows. */
class HintHint(val point: Point) {
  var isShowImmediately: Boolean = false
    private set
  var textBackground: Color? = null
    private set
  var borderColor: Color? = null
    private set

  private var preferredPosition: com.intellij.openapi.ui.popup.Balloon.Position? = null

  fun getPreferredPosition(): com.intellij.openapi.ui.popup.Balloon.Position? = preferredPosition
  fun setPreferredPosition(position: com.intellij.openapi.ui.popup.Balloon.Position?): HintHint = apply { preferredPosition = position }
  fun setShowImmediately(value: Boolean): HintHint = apply { isShowImmediately = value }
  fun setTextBg(color: Color?): HintHint = apply { textBackground = color }
  fun setBorderColor(color: Color?): HintHint = apply { borderColor = color }
}
