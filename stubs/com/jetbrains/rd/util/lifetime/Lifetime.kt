// Stand-in for the rd framework: com.jetbrains.rd.util.lifetime.
package com.jetbrains.rd.util.lifetime

import java.util.concurrent.CopyOnWriteArrayList

/** A span of time that ends once; on its end it runs its terminations, last added first. */
open class Lifetime internal constructor(private val parent: Lifetime?) {
  private val terminations = CopyOnWriteArrayList<() -> Unit>()
  @Volatile internal var terminated = false
    private set

  init {
    parent?.onTermination { terminateInternal() }
  }

  fun onTermination(action: () -> Unit) {
    if (!onTerminationIfAlive(action)) action()
  }

  fun onTermination(closeable: AutoCloseable) = onTermination { closeable.close() }

  /** Adds [action] while alive; returns false, running nothing, when already terminated. */
  fun onTerminationIfAlive(action: () -> Unit): Boolean = synchronized(terminations) {
    if (terminated) return false
    terminations.add(action)
    true
  }

  fun createNested(): LifetimeDefinition = LifetimeDefinition(this)

  /** A coroutine scope that is cancelled when the lifetime ends. */
  val coroutineScope: kotlinx.coroutines.CoroutineScope by lazy {
    kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob()).also { scope -> onTermination { scope.coroutineContext[kotlinx.coroutines.Job]?.cancel() } }
  }

  /** Runs [opening] and [terminationAction] on termination, if alive; returns what [opening] gave, or null. */
  fun <T> bracketIfAlive(opening: () -> T, terminationAction: () -> Unit): T? {
    if (terminated) return null
    val result = opening()
    if (!onTerminationIfAlive(terminationAction)) terminationAction()
    return result
  }

  internal fun terminateInternal() {
    val actions = synchronized(terminations) {
      if (terminated) return
      terminated = true
      terminations.toList().also { terminations.clear() }
    }
    actions.asReversed().forEach { it() }
  }

  companion object {
    val Eternal: Lifetime = Lifetime(null)
    val Terminated: Lifetime = Lifetime(null).also { it.terminateInternal() }

    fun intersect(vararg lifetimes: Lifetime): Lifetime = LifetimeDefinition().also { def ->
      lifetimes.forEach { it.onTermination { def.terminate() } }
    }.lifetime
  }
}

class LifetimeDefinition internal constructor(parent: Lifetime?) : Lifetime(parent) {
  constructor() : this(null)

  val lifetime: Lifetime get() = this

  fun terminate() = terminateInternal()
  fun terminate(supportsTerminationUnderExecuting: Boolean) = terminateInternal()
}

val Lifetime.isAlive: Boolean get() = !terminated
val Lifetime.isNotAlive: Boolean get() = terminated

fun Lifetime.intersect(other: Lifetime): Lifetime = Lifetime.intersect(this, other)

/** One nested lifetime at a time: taking the next ends the current. */
class SequentialLifetimes(private val parent: Lifetime) {
  private var current: LifetimeDefinition? = null

  fun next(): LifetimeDefinition = synchronized(this) {
    current?.terminate()
    parent.createNested().also { current = it }
  }

  fun terminateCurrent() = synchronized(this) { current?.terminate() }
}
