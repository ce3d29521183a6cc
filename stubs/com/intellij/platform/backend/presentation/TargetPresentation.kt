// Stand-in for the host platform: com.intellij.platform.backend.presentation.
package com.intellij.platform.backend.presentation

/** How a target shows in a list: its name. */
class TargetPresentation private constructor(val presentableText: String) {
  class Builder(private val presentableText: String) {
    fun presentation(): TargetPresentation = TargetPresentation(presentableText)
  }

  companion object {
    @JvmStatic fun builder(presentableText: String): Builder = Builder(presentableText)
  }
}
