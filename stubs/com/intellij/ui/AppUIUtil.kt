// Stand-in for the host platform: com.intellij.ui.AppUIUtil.
package com.intellij.ui

import java.awt.RenderingHints

object AppUIUtil {
  /** The fractional-metrics hint of the UI's text; the stand-in has it off. */
  @JvmStatic fun getAdjustedFractionalMetricsValue(): Any = RenderingHints.VALUE_FRACTIONALMETRICS_OFF

  /** The application's icon; the stand-in's product has none. */
  @JvmStatic fun loadApplicationIcon(context: com.intellij.ui.scale.ScaleContext, size: Int): javax.swing.Icon? = null
}
