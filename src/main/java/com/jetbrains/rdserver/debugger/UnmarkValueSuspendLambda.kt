/*
 * Counterpart of the marking callback: a suspend (Lifetime, Int) function that asks the session's
 * markers manager to remove the mark from the captured value.
 */
package com.jetbrains.rdserver.debugger

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.frame.XValue
import com.jetbrains.rd.util.lifetime.Lifetime

internal class UnmarkValueSuspendLambda(
  private val session: ClientProjectSession,
  private val process: XDebugProcess,
  private val xValue: XValue
) : suspend (Lifetime, Int) -> Unit {
  override suspend fun invoke(lifetime: Lifetime, value: Int) {
    // The integer is forwarded unchanged alongside the captured process and value, and the
    // lifetime is not used.
    BackendValueMarkersManager.getInstance(session).unmarkValue(process, xValue, value)
  }
}
