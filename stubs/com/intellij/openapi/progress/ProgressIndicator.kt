// Stand-in for the host platform: com.intellij.openapi.progress.ProgressIndicator.
package com.intellij.openapi.progress

/** Tells how a task goes: its current text, and whether it was cancelled. */
open class ProgressIndicator {
  @Volatile var text: String? = null
  @Volatile var isCanceled: Boolean = false
    private set

  fun cancel() {
    isCanceled = true
  }
}
