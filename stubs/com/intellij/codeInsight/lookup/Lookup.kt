// Stand-in for the host platform: com.intellij.codeInsight.lookup (the completion list).
package com.intellij.codeInsight.lookup

/** An item of the completion list. */
open class LookupElement(val lookupString: String) {
  override fun toString(): String = lookupString
}

/** How strongly the completion list holds the focus. */
enum class LookupFocusDegree { FOCUSED, SEMI_FOCUSED, UNFOCUSED }
