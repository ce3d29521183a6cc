package com.jetbrains.rdserver.ui.popup

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.LightweightWindowEvent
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
 * client's close ends it. Its listeners hear when it shows and when it closes, with whether an item was chosen.
 */
class BackendBeAbstractPopup(private val settings: BePopupSettings, private var provider: ui.popup.settings.BePopupSettings) : JBPopup {
  private var lifetime: LifetimeDefinition? = null
  private var chosen = false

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
    chosen = false
    model.result.advise(definition) { if (it == DialogResult.OK) chosen = true else if (it == DialogResult.CLOSE) cancel() }
    settings.popupListeners.forEach { it?.beforeShown(LightweightWindowEvent(this, false)) }
  }

  override fun show(point: RelativePoint) = showOnClient()
  override fun showUnderneathOf(component: Component) = showOnClient()
  override fun showInFocusCenter() = showOnClient()
  override fun showCenteredInCurrentWindow(project: Project?) = showOnClient()
  override fun showInScreenCoordinates(owner: Component, point: Point) = showOnClient()
  override fun showInBestPositionFor(dataContext: DataContext) = showOnClient()

  /** Ends the popup on its client, and tells its listeners whether an item was chosen. */
  override fun cancel() {
    isDisposed = true
    val shown = lifetime ?: return
    lifetime = null
    shown.terminate()
    settings.popupListeners.forEach { it?.onClosed(LightweightWindowEvent(this, chosen)) }
  }

  companion object {
    /** Whether the host's own popup shows instead: for its local user. */
    fun isBypassed(): Boolean = ClientId.current == ClientId.localId
  }
}
