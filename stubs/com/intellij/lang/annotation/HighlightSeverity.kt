// Stand-in for the host platform: com.intellij.lang.annotation.HighlightSeverity.
package com.intellij.lang.annotation

/** How severe a highlighted problem is; a higher value is more severe. */
data class HighlightSeverity(val name: String, @JvmField val myVal: Int) {
  companion object {
    @JvmField val INFORMATION = HighlightSeverity("INFORMATION", 10)
    @JvmField val WARNING = HighlightSeverity("WARNING", 300)
    @JvmField val ERROR = HighlightSeverity("ERROR", 400)
  }
}
