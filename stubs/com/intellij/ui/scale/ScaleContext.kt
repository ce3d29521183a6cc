// Stand-in for the host platform: com.intellij.ui.scale.ScaleContext, the scale the UI paints at; the stand-in's is 1.
package com.intellij.ui.scale

class ScaleContext private constructor() {
  companion object {
    @JvmStatic fun create(): ScaleContext = ScaleContext()
  }
}
