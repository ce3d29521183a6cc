// Stand-in for the host platform: com.intellij.remoteDev.util.
package com.intellij.remoteDev.util

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.util.lifetime.Lifetime

/** Runs [action] when the lifetime ends, or now if it has; a failure of the action is logged, not thrown. */
fun Lifetime.onTerminationOrNowSafe(action: () -> Unit) = onTermination {
  try {
    action()
  }
  catch (e: Throwable) {
    Logger.getInstance("onTerminationOrNowSafe").error(e)
  }
}
