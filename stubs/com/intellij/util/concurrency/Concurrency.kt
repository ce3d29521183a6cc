// Stand-in for the host platform: com.intellij.util.concurrency.
package com.intellij.util.concurrency

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

/** Schedules tasks that then run on the event dispatch thread. */
object EdtExecutorService {
  /** The timer behind the schedule; the host's time, which a test may replace. */
  @Volatile var timer: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { Thread(it, "EdtScheduler").apply { isDaemon = true } }

  /** Runs tasks on the event dispatch thread. */
  @JvmStatic fun getInstance(): java.util.concurrent.Executor = java.util.concurrent.Executor { SwingUtilities.invokeLater(it) }

  @JvmStatic fun getScheduledExecutorInstance(): ScheduledExecutorService = object : ScheduledExecutorService by timer {
    override fun schedule(command: Runnable, delay: Long, unit: TimeUnit): ScheduledFuture<*> =
      timer.schedule({ SwingUtilities.invokeLater(command) }, delay, unit)
  }
}

object ThreadingAssertions {
  @JvmStatic fun assertEventDispatchThread() = check(SwingUtilities.isEventDispatchThread()) { "this must run on the event dispatch thread" }
  @JvmStatic fun assertBackgroundThread() = check(!SwingUtilities.isEventDispatchThread()) { "this must not run on the event dispatch thread" }
}

/** The application's pools: daemon threads, the scheduled one on a single timer. */
object AppExecutorUtil {
  private val pool = Executors.newCachedThreadPool { Thread(it, "ApplicationPool").apply { isDaemon = true } }
  private val scheduled = Executors.newSingleThreadScheduledExecutor { Thread(it, "AppScheduler").apply { isDaemon = true } }

  @JvmStatic fun getAppExecutorService(): java.util.concurrent.ExecutorService = pool
  @JvmStatic fun getAppScheduledExecutorService(): ScheduledExecutorService = scheduled
}

/** A future that whoever has the result sets. */
class FutureResult<T> : java.util.concurrent.Future<T> {
  private val future = java.util.concurrent.CompletableFuture<T>()

  fun set(result: T?) { future.complete(result) }

  override fun cancel(mayInterruptIfRunning: Boolean): Boolean = future.cancel(mayInterruptIfRunning)
  override fun isCancelled(): Boolean = future.isCancelled
  override fun isDone(): Boolean = future.isDone
  override fun get(): T = future.get()
  override fun get(timeout: Long, unit: TimeUnit): T = future.get(timeout, unit)
}
