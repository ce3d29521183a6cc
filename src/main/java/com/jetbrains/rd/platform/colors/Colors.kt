package com.jetbrains.rd.platform.colors

import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.ide.model.RgbaColor
import java.awt.Color

/** The AWT colour of a protocol colour. */
fun AbstractColor.toColor(): Color = when (this) {
  is RgbaColor -> Color(r, g, b, a)
  else -> error("no colour for $this")
}
