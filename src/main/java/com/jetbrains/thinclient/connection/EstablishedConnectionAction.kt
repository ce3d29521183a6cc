/*
 * Wraps a per-session callback: when a connection is established it updates the progress window,
 * cancels the given job, then runs the callback with the session.
 */
package com.jetbrains.thinclient.connection

import com.jetbrains.thinclient.comms.ConnectionProgressWindow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class EstablishedConnectionAction(
  private val progressWindow: ConnectionProgressWindow,
  private val job: Job,
  private val block: suspend CoroutineScope.(ClientSession2) -> Unit,
) {
  suspend operator fun invoke(scope: CoroutineScope, session: ClientSession2) {
    progressWindow.notifyConnectionEstablished()
    // Cancellation comes before the callback, so the callback starts only after the job has been
    // told to stop.
    job.cancel(null)
    block.invoke(scope, session)
  }
}
