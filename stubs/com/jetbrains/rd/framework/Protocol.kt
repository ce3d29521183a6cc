// Stand-in for the rd framework: com.jetbrains.rd.framework.
package com.jetbrains.rd.framework

import java.util.concurrent.ConcurrentHashMap

/** A protocol between the host and a client; the models on it are its extensions, created once by name. */
interface IProtocol {
  val name: String

  fun <T : Any> getOrCreateExtension(name: String, create: () -> T): T
}

/** A protocol whose models live in this process: what one side sets, the other side of the same object sees. */
open class Protocol(override val name: String) : IProtocol {
  private val extensions = ConcurrentHashMap<String, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any> getOrCreateExtension(name: String, create: () -> T): T = extensions.getOrPut(name, create) as T
}
