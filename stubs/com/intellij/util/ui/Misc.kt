// Stand-in for the host platform: com.intellij.util.ui (colours and icons).
package com.intellij.util.ui

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

object NamedColorUtil {
  @JvmStatic fun getErrorForeground(): Color = Color(0xC7222D)
}

/** An icon of a size that paints nothing. */
class EmptyIcon private constructor(private val size: Int) : Icon {
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
  override fun getIconWidth(): Int = size
  override fun getIconHeight(): Int = size

  companion object {
    @JvmField val ICON_0: Icon = EmptyIcon(0)
    @JvmField val ICON_16: Icon = EmptyIcon(16)
  }
}

/** The text an empty component shows in its place. */
class StatusText {
  var text: String = ""
    private set

  fun setText(text: String): StatusText = apply { this.text = text }
}

object EdtInvocationManager {
  /** Runs [runnable] on the event dispatch thread and waits for it. */
  @JvmStatic fun invokeAndWaitIfNeeded(runnable: Runnable) =
    if (javax.swing.SwingUtilities.isEventDispatchThread()) runnable.run() else javax.swing.SwingUtilities.invokeAndWait(runnable)
}

/** A font of the UI, which derives bigger and bold ones. */
class JBFont private constructor(font: java.awt.Font) : java.awt.Font(font) {
  fun biggerOn(size: Float): JBFont = JBFont(deriveFont(size2D + size))
  fun asBold(): JBFont = JBFont(deriveFont(BOLD))

  companion object {
    @JvmStatic fun regular(): JBFont = JBFont(javax.swing.UIManager.getFont("Label.font") ?: java.awt.Font(DIALOG, PLAIN, 13))
  }
}

/** Insets of the UI; those that [create] makes are given anew by a supplier each time they are read. */
open class JBInsets(top: Int, left: Int, bottom: Int, right: Int) : java.awt.Insets(top, left, bottom, right) {
  open fun current(): java.awt.Insets = this

  companion object {
    @JvmStatic fun create(supplier: java.util.function.Supplier<java.awt.Insets?>, default: java.awt.Insets): JBInsets =
      object : JBInsets(default.top, default.left, default.bottom, default.right) {
        override fun current(): java.awt.Insets = supplier.get() ?: default
      }
  }
}

class JBDimension(width: Int, height: Int) : java.awt.Dimension(width, height)

/** Builds GridBagConstraints line by line from defaults. */
class GridBag : java.awt.GridBagConstraints() {
  private var line = -1
  private var defaultAnchor = CENTER
  private var defaultWeightX = 0.0
  private var defaultFill = NONE

  fun setDefaultAnchor(anchor: Int): GridBag = apply { defaultAnchor = anchor }
  fun setDefaultWeightX(weight: Double): GridBag = apply { defaultWeightX = weight }
  fun setDefaultFill(fill: Int): GridBag = apply { defaultFill = fill }

  /** The first cell of the next line, with the defaults. */
  fun nextLine(): GridBag = apply {
    gridx = 0
    gridy = ++line
    anchor = defaultAnchor
    weightx = defaultWeightX
    fill = defaultFill
    insets = java.awt.Insets(0, 0, 0, 0)
  }

  fun insetTop(top: Int): GridBag = apply { insets = java.awt.Insets(top, insets.left, insets.bottom, insets.right) }
  fun insetBottom(bottom: Int): GridBag = apply { insets = java.awt.Insets(insets.top, insets.left, bottom, insets.right) }
}

object SwingHelper {
  /** Makes a read-only HTML pane. */
  class HtmlViewerBuilder {
    fun create(): javax.swing.JEditorPane = javax.swing.JEditorPane("text/html", "").apply {
      isEditable = false
      isOpaque = false
    }
  }
}
