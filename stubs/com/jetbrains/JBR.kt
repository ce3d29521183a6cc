// Stand-in for the host platform's runtime: com.jetbrains.JBR, the runtime's extra API (here, font metrics under a render context).
package com.jetbrains

import java.awt.Font
import java.awt.FontMetrics
import java.awt.font.FontRenderContext

object JBR {
  /** Measures text as it renders under a given render context. */
  class FontMetricsAccessor {
    private class ContextMetrics(font: Font, val context: FontRenderContext) : FontMetrics(font)

    fun getMetrics(font: Font, context: FontRenderContext): FontMetrics = ContextMetrics(font, context)

    fun codePointWidth(metrics: FontMetrics, codePoint: Int): Float =
      metrics.font.getStringBounds(String(Character.toChars(codePoint)), (metrics as ContextMetrics).context).width.toFloat()
  }

  private val fontMetricsAccessor = FontMetricsAccessor()

  @JvmStatic fun getFontMetricsAccessor(): FontMetricsAccessor = fontMetricsAccessor
}
