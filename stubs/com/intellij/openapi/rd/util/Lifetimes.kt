// Stand-in for the host platform: com.intellij.openapi.rd.util.
package com.intellij.openapi.rd.util

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

private val LIFETIME_KEY = Key<LifetimeDefinition>("component.lifetime")

/** Ends when the application or project is disposed. */
val ComponentManager.lifetime: Lifetime
  get() = synchronized(this) {
    getUserData(LIFETIME_KEY) ?: LifetimeDefinition().also { def ->
      putUserData(LIFETIME_KEY, def)
      Disposer.register(this as com.intellij.openapi.Disposable) { def.terminate() }
    }
  }
