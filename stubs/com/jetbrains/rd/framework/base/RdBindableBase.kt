// Stand-in for the rd framework: com.jetbrains.rd.framework.base.
package com.jetbrains.rd.framework.base

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.reflect.KClass

/** A model object with an id and named extensions, each created once. */
open class RdBindableBase {
  val rdid: Long = nextId.incrementAndGet()
  @Volatile var protocol: com.jetbrains.rd.framework.IProtocol? = null
  private val extensions = ConcurrentHashMap<String, Any>()

  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getOrCreateExtension(name: String, create: () -> T): T = extensions.getOrPut(name, create) as T

  fun <T : Any> getOrCreateExtension(name: String, type: KClass<T>, create: () -> T): T = getOrCreateExtension(name, create)

  private companion object {
    val nextId = AtomicLong()
  }
}
