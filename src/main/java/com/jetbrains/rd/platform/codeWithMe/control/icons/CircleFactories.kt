/*
 * Makes 13-pixel round tab icons for session users. The fill is the user's marker colour from the
 * global scheme, chosen by id, or gray when the scheme has none. On it, the user's upper-cased
 * first letter is drawn in white near the centre.
 */
package com.jetbrains.rd.platform.codeWithMe.control.icons

import com.intellij.openapi.editor.colors.EditorColorsManager
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.control.CodeWithMeColors
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.Icon

/** Round icons that stand for the session's users. */
object CircleFactories {
  private const val TAB_ICON_SIZE = 13

  /**
   * Index i holds the marker of user slot i + 1.
   */
  private val markers = listOf(CodeWithMeColors.USER_1_MARKER, CodeWithMeColors.USER_2_MARKER, CodeWithMeColors.USER_3_MARKER,
                               CodeWithMeColors.USER_4_MARKER, CodeWithMeColors.USER_5_MARKER, CodeWithMeColors.USER_6_MARKER)

  /** A circle in the user's marker colour with the user's initial, for a tab. */
  fun createUsersTabIcon(user: RdUserModel): Icon {
    // floorMod keeps the index in 0..5 even for a negative id, so id -1 gives 5, which is
    // USER_6_MARKER.
    val color = EditorColorsManager.getInstance().globalScheme.getAttributes(markers[Math.floorMod(user.id, markers.size)])
                  ?.foregroundColor ?: Color.GRAY
    // An empty name gives an empty letter and leaves a plain circle.
    return CircleIcon(color, user.name.take(1).uppercase())
  }

  private class CircleIcon(val color: Color, val letter: String) : Icon {
    override fun getIconWidth() = TAB_ICON_SIZE
    override fun getIconHeight() = TAB_ICON_SIZE

    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
      // Draws on a copy, so the hint and colours don't reach the caller's graphics, and the
      // finally block disposes of the copy even when drawing throws.
      val g2 = g.create() as Graphics2D
      try {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g2.color = color
        g2.fillOval(x, y, TAB_ICON_SIZE, TAB_ICON_SIZE)
        g2.color = Color.WHITE
        val metrics = g2.fontMetrics
        // Centres by width; the baseline at (size + ascent - descent) / 2 puts the middle of the
        // glyph's ascent-descent box on the circle's middle.
        g2.drawString(letter, x + (TAB_ICON_SIZE - metrics.stringWidth(letter)) / 2, y + (TAB_ICON_SIZE + metrics.ascent - metrics.descent) / 2)
      }
      finally {
        g2.dispose()
      }
    }
  }
}
