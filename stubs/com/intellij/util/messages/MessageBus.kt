// Stand-in for the host platform: com.intellij.util.messages.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>) {
  constructor(listenerClass: Class<L>) : this(listenerClass.simpleName, listenerClass)
}

/** Delivers each message to every handler subscribed to its topic, in the caller's thread. */
class MessageBus {
  private val handlers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  @Suppress("UNCHECKED_CAST")
  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { proxy, method, args ->
      if (method.declaringClass == Any::class.java) return@newProxyInstance method.invoke(this, *(args ?: emptyArray()))
      // Every listener hears it; the first failure is rethrown after that
      var failure: Throwable? = null
      for ((t, handler) in handlers) {
        if (t !== topic) continue
        try {
          method.invoke(handler, *(args ?: emptyArray()))
        }
        catch (e: InvocationTargetException) {
          failure = failure ?: e.targetException
        }
      }
      failure?.let { throw it }
      if (method.isDefault) null else defaultValue(method.returnType)
    } as L

  private fun defaultValue(type: Class<*>): Any? = if (type == java.lang.Boolean.TYPE) false else null

  fun connect(): MessageBusConnection = MessageBusConnection(this)
  fun simpleConnect(): MessageBusConnection = MessageBusConnection(this)
  /**
   * The parent is ignored in this stub, so the connection lasts until it is disposed, unlike the
   * platform, which disposes it together with its parent.
   */
  fun connect(parent: Disposable): MessageBusConnection = MessageBusConnection(this)
  /**
   * The scope is ignored here as well.
   */
  fun connect(scope: kotlinx.coroutines.CoroutineScope): MessageBusConnection = MessageBusConnection(this)

  internal fun add(topic: Topic<*>, handler: Any) = handlers.add(topic to handler)
  internal fun remove(handler: Any) = handlers.removeIf { it.second === handler }
}

class MessageBusConnection(private val bus: MessageBus) : Disposable {
  private val mine = mutableListOf<Any>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    mine.add(handler)
    bus.add(topic, handler)
  }

  override fun dispose() {
    mine.forEach { bus.remove(it) }
    mine.clear()
  }
}
