// Stand-in for the host platform: com.intellij.codeInsight.daemon.impl (severities).
package com.intellij.codeInsight.daemon.impl

import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.project.Project

/** The host's own severities, below the information level. */
object HighlightInfoType {
  @JvmField val SYMBOL_TYPE_SEVERITY = HighlightSeverity("SYMBOL_TYPE_SEVERITY", HighlightSeverity.INFORMATION.myVal - 2)
  @JvmField val INJECTED_FRAGMENT_SYNTAX_SEVERITY = HighlightSeverity("INJECTED_FRAGMENT_SYNTAX_SEVERITY", HighlightSeverity.INFORMATION.myVal - 1)
  @JvmField val INJECTED_FRAGMENT_SEVERITY = HighlightSeverity("INJECTED_FRAGMENT_SEVERITY", HighlightSeverity.INFORMATION.myVal - 3)
  @JvmField val ELEMENT_UNDER_CARET_SEVERITY = HighlightSeverity("ELEMENT_UNDER_CARET_SEVERITY", HighlightSeverity.ERROR.myVal + 1)
  @JvmField val HIGHLIGHTED_REFERENCE_SEVERITY = HighlightSeverity("HIGHLIGHTED_REFERENCE_SEVERITY", HighlightSeverity.INFORMATION.myVal - 4)
}

/** The severities known by name: the standard ones. */
class SeverityRegistrar {
  private val standard = listOf(HighlightSeverity.INFORMATION, HighlightSeverity.WARNING, HighlightSeverity.ERROR).associateBy { it.name }

  /**
   * Only these three names resolve, and the project is ignored; the platform's registrar also
   * knows weak warnings and custom, per-project severities.
   */
  fun getSeverity(name: String): HighlightSeverity? = standard[name]

  companion object {
    private val instance = SeverityRegistrar()
    @JvmStatic fun getSeverityRegistrar(project: Project?): SeverityRegistrar = instance
  }
}
