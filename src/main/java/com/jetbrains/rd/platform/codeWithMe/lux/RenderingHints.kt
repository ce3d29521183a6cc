package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.codeWithMe.model.LxTextAntialiasing
import java.awt.RenderingHints

private val antialiasingHints = mapOf(
  RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT to LxTextAntialiasing.Default,
  RenderingHints.VALUE_TEXT_ANTIALIAS_OFF to LxTextAntialiasing.Off,
  RenderingHints.VALUE_TEXT_ANTIALIAS_ON to LxTextAntialiasing.Gray,
  RenderingHints.VALUE_TEXT_ANTIALIAS_GASP to LxTextAntialiasing.Gasp,
  RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB to LxTextAntialiasing.LcdHrgb,
  RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HBGR to LxTextAntialiasing.LcdHbgr,
  RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VRGB to LxTextAntialiasing.LcdVrgb,
  RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VBGR to LxTextAntialiasing.LcdVbgr,
)

/** The text antialiasing of an AWT rendering hint value. */
fun Any?.textAntiAliasingHintToLx(): LxTextAntialiasing = antialiasingHints[this] ?: LxTextAntialiasing.Default

/** The AWT rendering hint value of a text antialiasing. */
fun LxTextAntialiasing.toAwtHint(): Any = antialiasingHints.entries.first { it.value == this }.key

/** Whether an AWT fractional-metrics hint value turns fractional metrics on. */
fun Any?.fractionalMetricsEnabled(): Boolean = this == RenderingHints.VALUE_FRACTIONALMETRICS_ON

fun Boolean.fractionalMetricsAwtHint(): Any = if (this) RenderingHints.VALUE_FRACTIONALMETRICS_ON else RenderingHints.VALUE_FRACTIONALMETRICS_OFF
