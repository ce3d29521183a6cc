// Stand-in for the rd framework: com.jetbrains.rd.framework.impl.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.util.lifetime.Lifetime

/** A call between the sides of a protocol: the side that answers sets the handler, the other starts the call. */
class RdCall<TReq, TRes> {
  @Volatile private var handler: (suspend (Lifetime, TReq) -> TRes)? = null

  fun set(handler: suspend (Lifetime, TReq) -> TRes) {
    this.handler = handler
  }

  suspend fun startSuspending(lifetime: Lifetime, request: TReq): TRes =
    (handler ?: throw IllegalStateException("no side answers this call"))(lifetime, request)

  suspend fun startSuspending(request: TReq): TRes = startSuspending(Lifetime.Eternal, request)
}
