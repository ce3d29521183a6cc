// Stand-in for the host platform: com.intellij.codeWithMe.
package com.intellij.codeWithMe

import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** The client id that code runs under in this thread; none means the local one. */
@PublishedApi internal val currentId = ThreadLocal<ClientId?>()

/** Names the client (the local user, or a remote one) on whose behalf code runs. */
data class ClientId(val value: String) {
  companion object {
    val defaultLocalId: ClientId = ClientId("Host")
    val localId: ClientId get() = defaultLocalId

    val current: ClientId get() = currentId.get() ?: localId
    val currentOrNull: ClientId? get() = currentId.get()

    @get:JvmName("isCurrentlyUnderLocalIdProperty")
    val isCurrentlyUnderLocalId: Boolean get() = current == localId
    fun isCurrentlyUnderLocalId(): Boolean = isCurrentlyUnderLocalId

    /** A service cached for the current client; the stand-in keeps no such cache. */
    val cachedService: ClientIdService? get() = null

    @get:JvmName("clientIdLoggerProperty")
    val clientIdLogger: Logger = Logger.getInstance(ClientId::class.java)
    fun getClientIdLogger(): Logger = clientIdLogger

    inline fun <T> withClientId(clientId: ClientId?, action: () -> T): T {
      val previous = currentId.get()
      currentId.set(clientId)
      try {
        return action()
      }
      finally {
        currentId.set(previous)
      }
    }

    fun <T> withExplicitClientId(clientId: ClientId?, action: () -> T): T = withClientId(clientId, action)
  }
}

/** Carries a client id in a coroutine context, as the current one on the threads the coroutine runs in. */
class ClientIdContextElement(val clientId: ClientId) : ThreadContextElement<ClientId?>, AbstractCoroutineContextElement(Key) {
  companion object Key : CoroutineContext.Key<ClientIdContextElement>

  override fun updateThreadContext(context: CoroutineContext): ClientId? = currentId.get().also { currentId.set(clientId) }
  override fun restoreThreadContext(context: CoroutineContext, oldState: ClientId?) = currentId.set(oldState)
}

fun ClientId.asContextElement(): CoroutineContext = ClientIdContextElement(this)
