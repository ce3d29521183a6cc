// Stand-in for the rd framework: com.jetbrains.rd.framework.impl.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.threading.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.cancellation.CancellationException

/** A call between the sides of a protocol: the side that answers sets the handler, the other starts the call. */
class RdCall<TReq, TRes> {
  @Volatile private var handler: (suspend (Lifetime, TReq) -> TRes)? = null

  fun set(handler: suspend (Lifetime, TReq) -> TRes) {
    this.handler = handler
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
