// Stand-in for the host platform: com.intellij.openapi.rd.util.
package com.intellij.openapi.rd.util

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.threading.coroutines.launch
import kotlinx.coroutines.async
import kotlinx.coroutines.swing.Swing

private val LIFETIME_KEY = Key<LifetimeDefinition>("component.lifetime")

/** Ends when the application or project is disposed. */
val ComponentManager.lifetime: Lifetime
  get() = synchronized(this) {
    getUserData(LIFETIME_KEY) ?: LifetimeDefinition().also { def ->
      putUserData(LIFETIME_KEY, def)
      Disposer.register(this as com.intellij.openapi.Disposable) { def.terminate() }
    }
  }

/** The scope of a task under a progress: the task reports through [indicator]. */
class ProgressCoroutineScope(val indicator: com.intellij.openapi.progress.ProgressIndicator, scope: kotlinx.coroutines.CoroutineScope) :
  kotlinx.coroutines.CoroutineScope by scope

/** Runs [action] in the background under a progress named [title]; the task is cancelled when the lifetime ends. */
fun <T> Lifetime.startUnderBackgroundProgressAsync(title: String, canBeCancelled: Boolean = true,
                                                  action: suspend ProgressCoroutineScope.() -> T): kotlinx.coroutines.Deferred<T> {
  val indicator = com.intellij.openapi.progress.ProgressIndicator().apply { text = title }
  val scope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO + kotlinx.coroutines.SupervisorJob())
  onTermination { indicator.cancel(); scope.coroutineContext[kotlinx.coroutines.Job]?.cancel() }
  return scope.async { ProgressCoroutineScope(indicator, this).action() }
}

/** Starts [action] on a background thread; it is cancelled when the lifetime ends. */
fun Lifetime.launchBackground(action: suspend kotlinx.coroutines.CoroutineScope.() -> Unit): kotlinx.coroutines.Job =
  launch(kotlinx.coroutines.Dispatchers.Default, action)

/** Starts [action] on the IO threads; it is cancelled when the lifetime ends. */
fun Lifetime.launchIOBackground(action: suspend kotlinx.coroutines.CoroutineScope.() -> Unit): kotlinx.coroutines.Job =
  launch(kotlinx.coroutines.Dispatchers.IO, action)

/** Starts long [action] in the background; it is cancelled when the lifetime ends. */
fun Lifetime.launchLongBackground(action: suspend kotlinx.coroutines.CoroutineScope.() -> Unit): kotlinx.coroutines.Job =
  launch(kotlinx.coroutines.Dispatchers.IO, action)

/** Runs [action] under a modal progress named [title]; the stand-in logs the title and runs it in the background. */
fun Lifetime.launchUnderModalProgress(title: String, action: suspend kotlinx.coroutines.CoroutineScope.() -> Unit): kotlinx.coroutines.Job {
  com.intellij.openapi.diagnostic.Logger.getInstance("launchUnderModalProgress").info(title)
  return launch(kotlinx.coroutines.Dispatchers.IO, action)
}

suspend fun <T> withIOBackgroundContext(action: suspend kotlinx.coroutines.CoroutineScope.() -> T): T = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO, action)

/** Runs [action] on the event dispatch thread for as long as the lifetime lives. */
fun Lifetime.launchOnUi(action: suspend kotlinx.coroutines.CoroutineScope.() -> Unit): kotlinx.coroutines.Job =
  launch(kotlinx.coroutines.Dispatchers.Swing, action)

/** Answers the call with [handler], on behalf of the client that was current when it was set. */
fun <TReq, TRes> com.jetbrains.rd.framework.impl.RdCall<TReq, TRes>.setSuspendPreserveClientId(handler: suspend (Lifetime, TReq) -> TRes) {
  val clientId = com.intellij.codeWithMe.ClientId.current
  set { lifetime, request -> com.intellij.codeWithMe.ClientId.withClientId(clientId) { handler(lifetime, request) } }
}
