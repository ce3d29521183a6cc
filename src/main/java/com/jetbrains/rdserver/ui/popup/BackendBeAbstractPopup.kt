package com.jetbrains.rdserver.ui.popup

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings
import java.awt.Component
import java.awt.Point
import javax.swing.JComponent

/**
 * A popup the host shows on a remote client in place of its own: wherever it is shown, the model of its content provider (a
 * chooser's list, or a menu), with the settings' title and callbacks, goes to the client through [BackendPopupModelHost]; the
 * client's close ends it.
 */
class BackendBeAbstractPopup(private val settings: BePopupSettings, private var provider: ui.popup.settings.BePopupSettings) : JBPopup {
  private var lifetime: LifetimeDefinition? = null

  override val content: JComponent get() = provider.content
  override val isVisible: Boolean get() = lifetime != null
  override var isDisposed: Boolean = false
    private set

  fun setPopupContentProvider(provider: ui.popup.settings.BePopupSettings) {
    this.provider = provider
  }

  private fun showOnClient() {
    if (lifetime != null) return
    val definition = LifetimeDefinition().also { lifetime = it }
    provider.title = settings.title?.let { label(it) }
    provider.requestFocus = settings.requestFocus
    provider.resizable = settings.resizable
    provider.cancelCallback = settings.cancelCallback
    val model = provider.getBeModel(definition)
    val popups = BackendPopupModelHost.getInstance(settings.session).uiModel.bePopups
    popups.add(model)
    definition.onTermination { popups.remove(model) }
    model.result.advise(definition) { if (it == DialogResult.CLOSE) cancel() }
  }

  override fun show(point: RelativePoint) = showOnClient()
  override fun showUnderneathOf(component: Component) = showOnClient()
  override fun showInFocusCenter() = showOnClient()
  override fun showCenteredInCurrentWindow(project: Project?) = showOnClient()
  override fun showInScreenCoordinates(owner: Component, point: Point) = showOnClient()
  override fun showInBestPositionFor(dataContext: DataContext) = showOnClient()

  override fun cancel() {
    lifetime?.terminate()
    lifetime = null
    isDisposed = true
  }

  companion object {
    /** Whether the host's own popup shows instead: for its local user. */
    fun isBypassed(): Boolean = ClientId.current == ClientId.localId
  }
}
