/*
 * Subclasses bind work to projectComponentLifetime, which ends when the platform calls dispose on
 * this project component.
 */
package com.jetbrains.rd.platform.util.idea

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

abstract class ProtocolSubscribedProjectComponent(val project: Project) : Disposable {
  private val lifetimeDefinition: LifetimeDefinition = LifetimeDefinition()

  protected val projectComponentLifetime: Lifetime
    get() = lifetimeDefinition.lifetime

  override fun dispose() {
    // Terminating ends everything subscribed to the lifetime.
    lifetimeDefinition.terminate()
  }
}
