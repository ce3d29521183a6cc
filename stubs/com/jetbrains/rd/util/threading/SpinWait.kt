// Stand-in for the rd framework: com.jetbrains.rd.util.threading.SpinWait.
package com.jetbrains.rd.util.threading

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.time.Duration

object SpinWait {
  /** Waits until [condition] holds, the time is up or the lifetime ends; tells whether the condition holds. */
  fun spinUntil(lifetime: Lifetime, timeout: Duration, condition: () -> Boolean): Boolean {
    val deadline = System.nanoTime() + timeout.toNanos()
    while (!condition()) {
      if (!lifetime.isAlive || System.nanoTime() > deadline) return false
      Thread.sleep(1)
    }
    return true
  }

  fun spinUntil(lifetime: Lifetime, timeoutMs: Long, condition: () -> Boolean): Boolean = spinUntil(lifetime, Duration.ofMillis(timeoutMs), condition)
}
