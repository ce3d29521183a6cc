/*
 * Calls BackendDebuggerHost.actionTimestamps() and then binds the host to its model, through a
 * suspend invoke operator.
 */
package com.jetbrains.rdserver.debugger

import kotlinx.coroutines.CoroutineScope

private class BindWithModelCoroutine(private val host: CodeWithMeBreakpointHost) {
  suspend operator fun invoke(scope: CoroutineScope) {
    try {
      BackendDebuggerHost.actionTimestamps()
      host.bindWithModel()
    }
    catch (e: IllegalStateException) {
      throw passThrough(e)
    }
  }

  /**
   * Returns the same exception object, so the original exception and its stack trace are rethrown
   * unchanged.
   */
  private fun passThrough(e: IllegalStateException): IllegalStateException = e
}
