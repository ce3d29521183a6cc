// Stand-in for the rd framework: com.jetbrains.rd.framework.impl.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.threading.coroutines.launch
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.cancellation.CancellationException

/** A call between the sides of a protocol: the side that answers sets the handler, the other starts the call. */
class RdCall<TReq, TRes> {
  @Volatile private var handler: (suspend (Lifetime, TReq) -> TRes)? = null

  fun set(handler: suspend (Lifetime, TReq) -> TRes) {
    this.handler = handler
  }

  /** Answers on [handlerScheduler] with the task [handler] gives. */
  fun set(cancellationScheduler: IScheduler?, handlerScheduler: IScheduler?, handler: (Lifetime, TReq) -> RdTask<TRes>) = set { lifetime, request ->
    val task = CompletableDeferred<RdTask<TRes>>()
    if (handlerScheduler == null) task.complete(handler(lifetime, request))
    else handlerScheduler.queue { task.complete(handler(lifetime, request)) }
    task.await().result.await()
  }

  suspend fun startSuspending(lifetime: Lifetime, request: TReq): TRes =
    (handler ?: throw IllegalStateException("no side answers this call"))(lifetime, request)

  suspend fun startSuspending(request: TReq): TRes = startSuspending(Lifetime.Eternal, request)

  /** Starts the call in the background and tells its result on [scheduler]; the end of [lifetime] cancels it. */
  fun startAndAdviseOn(lifetime: Lifetime, scheduler: IScheduler, request: TReq, onResult: (RdTaskResult<TRes>) -> Unit) {
    lifetime.launch(Dispatchers.Default) {
      val result = try {
        RdTaskResult.Success(startSuspending(lifetime, request))
      }
      catch (e: CancellationException) {
        RdTaskResult.Cancelled()
      }
      catch (e: Throwable) {
        RdTaskResult.Fault(e)
      }
      scheduler.queue { onResult(result) }
    }
  }
}

/** The answer of a call, which may come later. */
class RdTask<T> {
  internal val result = CompletableDeferred<T>()

  fun set(value: T) {
    result.complete(value)
  }

  companion object {
    fun <T> fromResult(value: T): RdTask<T> = RdTask<T>().also { it.set(value) }
  }
}
