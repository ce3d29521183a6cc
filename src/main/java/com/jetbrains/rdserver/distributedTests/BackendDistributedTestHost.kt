package com.jetbrains.rdserver.distributedTests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.Service
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.withContext

/** Serves a client's distributed tests. */
@Service
class BackendDistributedTestHost(private val session: ClientAppSession) {
  /** Waits until the events queued on the session's protocol so far have been handled. */
  suspend fun syncProtocolEvents() {
    val scheduler = session.protocol.scheduler
    if (scheduler.isActive) return
    kotlinx.coroutines.suspendCancellableCoroutine<Unit> { continuation -> scheduler.queue { continuation.resumeWith(Result.success(Unit)) } }
  }

  companion object {
    fun getInstance(session: ClientAppSession): BackendDistributedTestHost = session.getService(BackendDistributedTestHost::class.java)
  }
}
