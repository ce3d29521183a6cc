package com.jetbrains.rd.platform.util.idea

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** A service with a lifetime that ends when the service is disposed. */
abstract class LifetimedService : Disposable {
  private val lifetimeDefinition = LifetimeDefinition()

  protected val serviceLifetime: Lifetime
    get() = lifetimeDefinition.lifetime

  override fun dispose() {
    lifetimeDefinition.terminate()
  }
}
