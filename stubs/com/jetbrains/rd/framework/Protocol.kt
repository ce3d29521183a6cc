// Stand-in for the rd framework: com.jetbrains.rd.framework.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.threading.SingleThreadScheduler
import java.util.concurrent.ConcurrentHashMap

/** A protocol between the host and a client; the models on it are its extensions, created once by name. */
interface IProtocol {
  val name: String
  val scheduler: IScheduler

  fun <T : Any> getOrCreateExtension(name: String, create: () -> T): T
}

/** A protocol whose models live in this process: what one side sets, the other side of the same object sees. */
open class Protocol(override val name: String) : IProtocol {
  private val extensions = ConcurrentHashMap<String, Any>()
  override val scheduler: IScheduler by lazy { SingleThreadScheduler(Lifetime.Eternal, "Protocol $name") }

  /** The model is bound to this protocol, so that it reaches the protocol's scheduler. */
  @Suppress("UNCHECKED_CAST")
  override fun <T : Any> getOrCreateExtension(name: String, create: () -> T): T =
    extensions.getOrPut(name) { create().also { (it as? RdBindableBase)?.protocol = this } } as T
}

val RdBindableBase.protocolOrThrow: IProtocol get() = protocol ?: throw IllegalStateException("$this is not bound to a protocol")

/** How a call ended: with a value, cancelled, or failed. */
sealed class RdTaskResult<out T> {
  class Success<out T>(val value: T) : RdTaskResult<T>()
  class Cancelled<out T> : RdTaskResult<T>()
  class Fault<out T>(val error: Throwable) : RdTaskResult<T>()
}

/** A scheduler that runs queued actions one by one on a thread of its own, until [lifetime] ends. */
fun createBackgroundScheduler(lifetime: Lifetime, name: String): IScheduler = SingleThreadScheduler(lifetime, name)
