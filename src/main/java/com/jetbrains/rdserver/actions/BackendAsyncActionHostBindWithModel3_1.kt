/*
 * Asks the host, in one suspending call, to expand a group for the stored update request, and
 * returns the host's response.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest

internal class BackendAsyncActionHostBindWithModel3_1(
  private val host: BackendAsyncActionHost,
  private val request: AsyncActionUpdateRequest,
) {
  suspend fun invokeSuspend(): AsyncActionGroupExpandResponse {
    return try {
      host.expandGroup(request)
    }
    catch (exception: IllegalStateException) {
      // The caught exception is rethrown as is, because unwrapIllegalState returns its argument.
      throw unwrapIllegalState(exception)
    }
  }

  private fun unwrapIllegalState(exception: IllegalStateException): IllegalStateException =
    exception
}
