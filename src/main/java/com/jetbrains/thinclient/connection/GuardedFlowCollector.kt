/*
 * Wraps a FlowCollector and filters values in emit before passing them on in order.
 */
package com.jetbrains.thinclient.connection

import kotlinx.coroutines.flow.FlowCollector

// Forwards every value except TerminationStatus.NOT_TERMINATED.
class GuardedFlowCollector<T>(private val collector: FlowCollector<T>) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    // The check uses equality, so values of other types always pass through.
    if (value != TerminationStatus.NOT_TERMINATED) {
      collector.emit(value)
    }
  }
}
