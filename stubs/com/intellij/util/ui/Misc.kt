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

/** Insets that a supplier gives anew each time they are read, with a default while it gives none. */
class JBInsets private constructor(private val supplier: java.util.function.Supplier<java.awt.Insets?>, private val default: java.awt.Insets) :
  java.awt.Insets(default.top, default.left, default.bottom, default.right) {
  fun current(): java.awt.Insets = supplier.get() ?: default

  companion object {
    @JvmStatic fun create(supplier: java.util.function.Supplier<java.awt.Insets?>, default: java.awt.Insets): JBInsets = JBInsets(supplier, default)
  }
}
