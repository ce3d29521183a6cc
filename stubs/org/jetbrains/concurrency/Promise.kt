// Stand-in for the host platform: org.jetbrains.concurrency (promises).
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture
import java.util.function.Consumer

/** A result to come: handlers run once it is set, or at once if it is set already. */
open class Promise<T>(private val future: CompletableFuture<T> = CompletableFuture()) {
  fun onSuccess(handler: Consumer<in T>): Promise<T> = apply { future.thenAccept(handler) }
  fun onError(handler: Consumer<in Throwable>): Promise<T> = apply { future.exceptionally { handler.accept(it); null } }
  fun setResult(value: T) = future.complete(value)
  fun setError(error: Throwable) = future.completeExceptionally(error)
  val isSucceeded: Boolean get() = future.isDone && !future.isCompletedExceptionally
  fun blockingGet(timeout: Int, unit: java.util.concurrent.TimeUnit): T? = future.get(timeout.toLong(), unit)
}

open class AsyncPromise<T> : Promise<T>()

fun <T> resolvedPromise(value: T): Promise<T> = Promise(CompletableFuture.completedFuture(value))

object Promises {
  /** A promise that is cancelled already. */
  @JvmStatic fun <T> cancelledPromise(): Promise<T> = Promise<T>().also { it.setError(java.util.concurrent.CancellationException()) }
}
