// Stand-in for the host platform: com.intellij.platform.backend.documentation.
package com.intellij.platform.backend.documentation

import com.intellij.model.Pointer
import com.intellij.platform.backend.presentation.TargetPresentation

/** Something whose documentation the user can ask for. */
interface DocumentationTarget {
  fun createPointer(): Pointer<out DocumentationTarget>
  fun computePresentation(): TargetPresentation
  fun computeDocumentation(): DocumentationResult?
}

/** The documentation of a target: HTML now, or a computation that gives it later. */
sealed class DocumentationResult {
  class Documentation(val html: String) : DocumentationResult()
  class AsyncDocumentation(val supplier: suspend () -> Documentation?) : DocumentationResult()

  companion object {
    @JvmStatic fun documentation(html: String): Documentation = Documentation(html)
    @JvmStatic fun asyncDocumentation(supplier: suspend () -> Documentation?): DocumentationResult = AsyncDocumentation(supplier)
  }
}

/** Where a link in documentation leads: another target. */
class LinkResolveResult private constructor(val target: DocumentationTarget) {
  companion object {
    @JvmStatic fun resolvedTarget(target: DocumentationTarget): LinkResolveResult = LinkResolveResult(target)
  }
}
