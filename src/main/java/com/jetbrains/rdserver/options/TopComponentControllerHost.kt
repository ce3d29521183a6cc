package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.util.createDirectTransferComponent
import com.jetbrains.rd.util.reactive.fire
import java.awt.Component
import javax.swing.JComponent

/** Hands what a page's top component asks of the settings editor on to the client's editor. */
internal class TopComponentControllerHost(
  private val model: TopComponentControllerModel,
  private val lifetime: Lifetime,
  private val host: BackendRemoteSettingsHost,
) : Configurable.TopComponentController {
  override fun setLeftComponent(component: Component?) {
    model.topLeftComponent.set((component as? JComponent)?.let { createDirectTransferComponent(lifetime, host.session, it) })
  }

  override fun showProgress(start: Boolean) = model.showProgress.fire(start)

  override fun showProject(hasProject: Boolean) = model.showProject.fire(hasProject)
}

/** The page as a provider of a top component, if it is one and it is available. */
internal fun Configurable.asTopComponentProvider(): Configurable.TopComponentProvider? =
  (this as? Configurable.TopComponentProvider)?.takeIf { it.isAvailable() }
