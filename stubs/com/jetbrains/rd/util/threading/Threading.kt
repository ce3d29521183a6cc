// Stand-in for the rd framework: com.jetbrains.rd.util.threading.
package com.jetbrains.rd.util.threading

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ExecutionOrder
import com.jetbrains.rd.util.reactive.IScheduler
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs queued actions on an executor; it is active on the executor's own threads. */
open class ExecutorScheduler(protected val executor: ExecutorService, override val executionOrder: ExecutionOrder) : IScheduler {
  private val onScheduler = ThreadLocal.withInitial { false }

  override fun queue(action: () -> Unit) {
    executor.execute {
      onScheduler.set(true)
      try {
        action()
      }
      finally {
        onScheduler.set(false)
      }
    }
  }

  override val isActive: Boolean get() = onScheduler.get()
}

/** Runs queued actions one by one on a thread of its own, until [lifetime] ends. */
class SingleThreadScheduler(lifetime: Lifetime, name: String) :
  ExecutorScheduler(Executors.newSingleThreadExecutor { Thread(it, name).apply { isDaemon = true } }, ExecutionOrder.Sequential) {
  init {
    lifetime.onTermination { executor.shutdown() }
  }
}

fun ExecutorService.asRdScheduler(executionOrder: ExecutionOrder): IScheduler = ExecutorScheduler(this, executionOrder)
