// Stand-in for the host platform: com.intellij.platform.diagnostic.telemetry.impl.
package com.intellij.platform.diagnostic.telemetry.impl

import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/** Runs [block] as a named span of the trace; the stand-in logs how long it took. */
suspend fun <T> span(name: String, block: suspend CoroutineScope.() -> T): T {
  val start = System.nanoTime()
  try {
    return coroutineScope(block)
  }
  finally {
    Logger.getInstance("span").debug("$name: ${(System.nanoTime() - start) / 1_000_000} ms")
  }
}
