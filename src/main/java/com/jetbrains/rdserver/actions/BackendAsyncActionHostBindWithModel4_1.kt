/*
 * Passes the stored rearrange request to the host in one suspending call; the result has the same
 * response type that group expansion returns.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionRearrangeRequest

internal class BackendAsyncActionHostBindWithModel4_1(
  private val host: BackendAsyncActionHost,
  private val request: AsyncActionRearrangeRequest,
) {
  suspend fun invokeSuspend(): AsyncActionGroupExpandResponse {
    return try {
      host.rearrangeActions(request)
    }
    catch (exception: IllegalStateException) {
      // unwrapIllegalState returns the exception it receives, so callers see the original
      // IllegalStateException.
      throw unwrapIllegalState(exception)
    }
  }

  private fun unwrapIllegalState(exception: IllegalStateException): IllegalStateException =
    exception
}
