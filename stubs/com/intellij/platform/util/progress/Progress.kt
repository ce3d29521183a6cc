// Stand-in for the host platform: com.intellij.platform.util.progress (steps of a task's progress; the stand-in logs them).
package com.intellij.platform.util.progress

import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.atomic.AtomicInteger

/** Reports the progress of a task of a number of items. */
class ProgressReporter(private val size: Int) {
  private val done = AtomicInteger()

  suspend fun <T> itemStep(action: suspend () -> T): T =
    action().also { Logger.getInstance(ProgressReporter::class.java).debug("${done.incrementAndGet()} of $size done") }
}

suspend fun <T> reportProgress(size: Int, action: suspend (ProgressReporter) -> T): T = action(ProgressReporter(size))

suspend fun <T> indeterminateStep(text: String, action: suspend () -> T): T {
  Logger.getInstance(ProgressReporter::class.java).debug(text)
  return action()
}
