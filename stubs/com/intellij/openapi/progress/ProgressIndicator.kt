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

/** Runs [action] to its end on this thread; a cancelled indicator cancels it. */
fun <T> runBlockingCancellable(action: suspend kotlinx.coroutines.CoroutineScope.() -> T): T = kotlinx.coroutines.runBlocking(block = action)

/** Runs tasks under progress indicators; the stand-in shows no modal progress. */
object ProgressManager {
  @JvmStatic fun getInstance(): ProgressManager = this
  fun hasModalProgressIndicator(): Boolean = false
}
