// Stand-in for the thin-client host: com.jetbrains.rdclient.requests.
package com.jetbrains.rdclient.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.Service
import java.util.concurrent.atomic.AtomicLong

/** Sends the client's requests to the host in order; the number of the last one queued, or -1 for none. */
@Service
class FrontendAsyncRequestExecutor {
  private val last = AtomicLong(-1)
  val lastQueuedRequest: Long get() = last.get()

  fun queue(): Long = last.incrementAndGet()

  companion object {
    fun getInstance(session: ClientAppSession): FrontendAsyncRequestExecutor = session.getService(FrontendAsyncRequestExecutor::class.java)
  }
}
