// Stand-in for the host platform: com.intellij.ui.popup (the popup window).
package com.intellij.ui.popup

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ActiveIcon
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Computable
import com.intellij.ui.awt.RelativePoint
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.GraphicsEnvironment
import java.awt.Point
import java.awt.Window
import javax.swing.JComponent
import javax.swing.JWindow
import javax.swing.KeyStroke
import javax.swing.SwingUtilities

/**
 * A popup: its content in a window of its own. Cancelling asks the cancel callback first, which may keep it open.
 * Without a display no window opens, and the popup only keeps where it was shown.
 */
open class AbstractPopup : JBPopup {
  lateinit var component: JComponent
    private set
  var caption: String? = null
    private set
  var preferredFocusedComponent: JComponent? = null
    private set
  var isModal: Boolean = false
    private set
  var adText: String? = null
    private set
  var keyboardActions: List<kotlin.Pair<java.awt.event.ActionListener, KeyStroke>> = emptyList()
    private set
  var titleToolbar: JComponent? = null
    private set
  private var cancelCallback: Computable<Boolean>? = null
  private var listeners: Set<JBPopupListener> = emptySet()
  private var window: Window? = null

  /** Where the popup was shown last, in screen coordinates. */
  var shownAt: Point? = null
    private set
  override var isDisposed: Boolean = false
    protected set

  override val content: JComponent get() = component
  override val isVisible: Boolean get() = shownAt != null && !isDisposed

  /**
   * Always null in this stub, while the platform popup returns the project it was made for.
   */
  open fun getProject(): Project? = null

  protected fun init(content: JComponent) {
    component = content
  }

  /**
   * Only the content, focus target, caption, cancel callback, listeners, modality, ad text,
   * keyboard actions and settings buttons are kept. Movable, resizable, cancelOnClickOutside and
   * the other options are ignored, though the platform popup honours them.
   */
  protected fun init(project: Project?, component: JComponent, preferredFocusedComponent: JComponent?, requestFocus: Boolean,
                     focusable: Boolean, movable: Boolean, dimensionServiceKey: String?, resizable: Boolean, caption: String?,
                     callback: Computable<Boolean>?, cancelOnClickOutside: Boolean, listeners: Set<JBPopupListener>,
                     useDimServiceForXYLocation: Boolean, commandButton: Any?, cancelButton: Any?, cancelOnMouseOutCallback: Any?,
                     cancelOnWindow: Boolean, titleIcon: ActiveIcon?, cancelKeyEnabled: Boolean, locateByContent: Boolean,
                     placeWithinScreenBounds: Boolean, minSize: Dimension?, alpha: Float, maskProvider: Any?, inStack: Boolean,
                     modalContext: Boolean, focusOwners: Array<Component>, adText: String?, adTextAlignment: Int,
                     headerAlwaysFocusable: Boolean, keyboardActions: List<kotlin.Pair<java.awt.event.ActionListener, KeyStroke>>,
                     settingsButtons: Component?, pinCallback: Any?, mayBeParent: Boolean, showShadow: Boolean, showBorder: Boolean,
                     borderColor: Color?, cancelOnWindowDeactivation: Boolean, specificFocusRequestor: Any?) {
    this.component = component
    this.preferredFocusedComponent = preferredFocusedComponent
    this.caption = caption
    this.cancelCallback = callback
    this.listeners = listeners
    this.isModal = modalContext
    this.adText = adText
    this.keyboardActions = keyboardActions
    this.titleToolbar = settingsButtons as? JComponent
  }

  protected open fun showAt(owner: Component?, screenPoint: Point) {
    shownAt = screenPoint
    shown.add(this)
    if (GraphicsEnvironment.isHeadless()) return
    window = JWindow(owner?.let { SwingUtilities.getWindowAncestor(it) }).apply {
      contentPane.add(component)
      pack()
      location = screenPoint
      isVisible = true
    }
  }

  override fun show(point: RelativePoint) = showAt(point.component, if (point.component.isShowing) point.screenPoint else point.point)
  override fun showUnderneathOf(component: Component) = show(RelativePoint(component, Point(0, component.height)))
  /**
   * This method and the next show the popup at the screen origin (0, 0), whereas the platform
   * popup centres itself.
   */
  override fun showInFocusCenter() = showAt(null, Point(0, 0))
  override fun showCenteredInCurrentWindow(project: Project?) = showAt(null, Point(0, 0))
  override fun showInScreenCoordinates(owner: Component, point: Point) = showAt(owner, point)

  override fun showInBestPositionFor(dataContext: DataContext) {
    val component = dataContext.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT)
    if (component != null) showUnderneathOf(component) else showInFocusCenter()
  }

  override fun cancel() {
    if (isDisposed || cancelCallback?.compute() == false) return
    window?.dispose()
    isDisposed = true
    shown.remove(this)
    listeners.forEach { it.onClosed(LightweightWindowEvent(this, false)) }
  }

  companion object {
    /** The popups shown and not cancelled, newest last. */
    val shown: MutableList<AbstractPopup> = java.util.concurrent.CopyOnWriteArrayList()
  }
}
