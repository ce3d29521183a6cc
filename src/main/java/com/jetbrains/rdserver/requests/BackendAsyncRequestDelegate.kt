package com.jetbrains.rdserver.requests

import com.jetbrains.rd.ide.model.RdResponse
import com.jetbrains.rdserver.core.RemoteProjectSession

/** Serves one kind of a client's asynchronous requests, handing each answer to the consumer. */
interface BackendAsyncRequestDelegate<T> {
  suspend fun execute(session: RemoteProjectSession, request: T, consumer: (RdResponse) -> Unit)
}
