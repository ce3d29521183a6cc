// Stand-in for the rd framework: com.jetbrains.rd.util.threading.coroutines.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.launch as startCoroutine

/** Starts a coroutine that is cancelled when the lifetime ends. */
fun Lifetime.launch(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job {
  val job = CoroutineScope(context + SupervisorJob()).startCoroutine(block = block)
  onTermination { job.cancel() }
  return job
}
