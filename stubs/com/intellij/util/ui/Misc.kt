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
