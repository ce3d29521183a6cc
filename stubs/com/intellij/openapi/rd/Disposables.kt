// Stand-in for the host platform: com.intellij.openapi.rd (lifetimes and disposables).
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** A disposable that is disposed when the lifetime ends. */
fun Lifetime.createNestedDisposable(debugName: String = "lifetimeToDisposable"): Disposable {
  val disposable = Disposer.newDisposable()
  if (!onTerminationIfAlive { Disposer.dispose(disposable) }) Disposer.dispose(disposable)
  return disposable
}

/** A lifetime that ends when the disposable is disposed. */
fun Disposable.createLifetime(): Lifetime = LifetimeDefinition().also { def -> Disposer.register(this) { def.terminate() } }

fun Disposable.defineNestedLifetime(): LifetimeDefinition = LifetimeDefinition().also { def -> Disposer.register(this) { def.terminate() } }
