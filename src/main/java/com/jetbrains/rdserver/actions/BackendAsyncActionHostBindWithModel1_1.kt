/*
 * Fetches, in one suspending call, the host's child registration models for the stored update
 * request.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest

internal class BackendAsyncActionHostBindWithModel1_1(
  private val host: BackendAsyncActionHost,
  private val request: AsyncActionUpdateRequest,
) {
  suspend fun invokeSuspend(): List<ActionRegistrationModel> {
    return try {
      host.getChildren(request)
    }
    catch (exception: IllegalStateException) {
      // unwrapIllegalState returns its argument, so the same exception object reaches the caller.
      throw unwrapIllegalState(exception)
    }
  }

  private fun unwrapIllegalState(exception: IllegalStateException): IllegalStateException =
    exception
}
