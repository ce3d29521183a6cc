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
    @JvmStatic fun h1(): JBFont = regular().biggerOn(9f).asBold()
    @JvmStatic fun regular(): JBFont = JBFont(javax.swing.UIManager.getFont("Label.font") ?: java.awt.Font(DIALOG, PLAIN, 13))
  }
}

/** Insets of the UI; those that [create] makes are given anew by a supplier each time they are read. */
open class JBInsets(top: Int, left: Int, bottom: Int, right: Int) : java.awt.Insets(top, left, bottom, right) {
  open fun current(): java.awt.Insets = this

  companion object {
    @JvmStatic fun emptyInsets(): JBInsets = JBInsets(0, 0, 0, 0)

    @JvmStatic fun create(supplier: java.util.function.Supplier<java.awt.Insets?>, default: java.awt.Insets): JBInsets =
      object : JBInsets(default.top, default.left, default.bottom, default.right) {
        override fun current(): java.awt.Insets = supplier.get() ?: default
      }
  }
}

class JBDimension(width: Int, height: Int) : java.awt.Dimension(width, height)

/** Builds GridBagConstraints cell by cell from defaults: [nextLine] starts a line, [next] moves to its next cell. */
class GridBag : java.awt.GridBagConstraints() {
  private var defaultAnchor = CENTER
  private var defaultFill = NONE
  private var defaultWeightX = 0.0
  private var defaultWeightY = 0.0
  private val columnWeightX = HashMap<Int, Double>()
  private var defaultInsets = java.awt.Insets(0, 0, 0, 0)
  private var defaultPaddingX = 0
  private var lineStart = false

  init {
    gridy = -1
  }

  fun setDefaultAnchor(anchor: Int): GridBag = apply { defaultAnchor = anchor }
  fun setDefaultFill(fill: Int): GridBag = apply { defaultFill = fill }
  fun setDefaultWeightX(weight: Double): GridBag = apply { defaultWeightX = weight }
  fun setDefaultWeightX(column: Int, weight: Double): GridBag = apply { columnWeightX[column] = weight }
  fun setDefaultWeightY(weight: Double): GridBag = apply { defaultWeightY = weight }
  fun setDefaultInsets(insets: java.awt.Insets): GridBag = apply { defaultInsets = insets }
  fun setDefaultPaddingX(padding: Int): GridBag = apply { defaultPaddingX = padding }

  fun nextLine(): GridBag = apply {
    gridy++
    gridx = 0
    reset()
    lineStart = true
  }

  fun next(): GridBag = apply {
    if (!lineStart) gridx++
    lineStart = false
    reset()
  }

  private fun reset() {
    anchor = defaultAnchor
    fill = defaultFill
    weightx = columnWeightX[gridx] ?: defaultWeightX
    weighty = defaultWeightY
    gridwidth = 1
    ipadx = defaultPaddingX
    insets = defaultInsets.clone() as java.awt.Insets
  }

  fun insets(top: Int, left: Int, bottom: Int, right: Int): GridBag = apply { insets = java.awt.Insets(top, left, bottom, right) }
  fun insets(insets: java.awt.Insets): GridBag = apply { this.insets = insets.clone() as java.awt.Insets }
  fun insetTop(top: Int): GridBag = apply { insets.top = top }
  fun insetBottom(bottom: Int): GridBag = apply { insets.bottom = bottom }
  fun fillCellNone(): GridBag = apply { fill = NONE }
  fun weightx(weight: Double): GridBag = apply { weightx = weight }
  fun weighty(weight: Double): GridBag = apply { weighty = weight }
  fun coverLine(cells: Int): GridBag = apply { gridwidth = cells }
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
