// Stand-in for the host platform: com.intellij.openapi.progress.util.
package com.intellij.openapi.progress.util

import java.awt.Color

object ColorProgressBar {
  @JvmField val RED: Color = Color(0xE05555)
  @JvmField val YELLOW: Color = Color(0xF0C040)
  @JvmField val GREEN: Color = Color(0x59A869)
}
