/*
 * Fetches, in one suspending call, the host's updated presentation for the stored update request.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.PresentationModel

internal class BackendAsyncActionHostBindWithModel2_1(
  private val host: BackendAsyncActionHost,
  private val request: AsyncActionUpdateRequest,
) {
  suspend fun invokeSuspend(): PresentationModel {
    return try {
      host.updateAction(request)
    }
    catch (exception: IllegalStateException) {
      // Other exception types skip this catch, and an IllegalStateException is rethrown unchanged
      // because unwrapIllegalState returns it as given.
      throw unwrapIllegalState(exception)
    }
  }

  private fun unwrapIllegalState(exception: IllegalStateException): IllegalStateException =
    exception
}
