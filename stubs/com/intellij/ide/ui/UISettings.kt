// Stand-in for the host platform: com.intellij.ide.ui (the UI settings, look and feel, text antialiasing).
package com.intellij.ide.ui

import com.intellij.util.messages.Topic
import java.awt.RenderingHints

/** The look and feel changed. */
fun interface LafManagerListener {
  fun lookAndFeelChanged(source: Any?)

  companion object {
    @JvmField val TOPIC: Topic<LafManagerListener> = Topic("LaF changes", LafManagerListener::class.java)
  }
}

/** How text is smoothed; the stand-in's settings smooth it in greyscale everywhere. */
enum class AntialiasingType {
  SUBPIXEL, GREYSCALE, OFF;

  companion object {
    /** The AWT text antialiasing hint of the editor's or the rest of the UI's setting. */
    @JvmStatic fun getKeyForCurrentScope(inEditor: Boolean): Any? = RenderingHints.VALUE_TEXT_ANTIALIAS_ON
  }
}

class UISettings {
  companion object {
    /** The fractional-metrics hint of the editor's text; the stand-in's settings have it off. */
    @JvmStatic val editorFractionalMetricsHint: Any get() = RenderingHints.VALUE_FRACTIONALMETRICS_OFF
    @JvmStatic fun isIdeHelpTooltipEnabled(): Boolean = true
  }
}

/** The look and feel in use: the stand-in's one light theme. */
object LafManager {
  private val current = com.intellij.ide.ui.laf.UIThemeLookAndFeelInfoImpl(UITheme("Light", null))

  @JvmStatic fun getInstance(): LafManager = this
  fun getCurrentUIThemeLookAndFeel(): com.intellij.ide.ui.laf.UIThemeLookAndFeelInfo = current
}
