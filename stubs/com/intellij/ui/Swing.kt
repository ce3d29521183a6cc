// Stand-in for the host platform: com.intellij.ui (Swing components and listeners).
package com.intellij.ui

import com.intellij.openapi.Disposable
import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTabbedPane

/** Shows the context menu on a popup trigger: a right click, or the menu key. */
abstract class PopupHandler : MouseAdapter() {
  abstract fun invokePopup(comp: Component?, x: Int, y: Int)

  companion object {
    /** Shows the actions of the group registered under [groupId] on the component's popup trigger. */
    @JvmStatic fun installPopupMenu(component: JComponent, groupId: String, place: String): PopupHandler = object : PopupHandler() {
      override fun invokePopup(comp: Component?, x: Int, y: Int) {
        val group = com.intellij.openapi.actionSystem.ActionManager.getInstance().getAction(groupId) as? com.intellij.openapi.actionSystem.ActionGroup ?: return
        val context = com.intellij.ide.DataManager.getInstance().getDataContext(comp)
        com.intellij.openapi.ui.popup.ActionGroupPopup(null, group, context, place).showInScreenCoordinates(component, java.awt.Point(x, y))
      }
    }.also { component.addMouseListener(it) }
  }

  override fun mousePressed(e: MouseEvent) = handle(e)
  override fun mouseReleased(e: MouseEvent) = handle(e)

  private fun handle(e: MouseEvent) {
    if (e.isPopupTrigger && !e.isConsumed) {
      invokePopup(e.component, e.x, e.y)
      e.consume()
    }
  }
}

/** Handles double clicks of the left button. */
abstract class DoubleClickListener : MouseAdapter() {
  protected abstract fun onDoubleClick(event: MouseEvent): Boolean

  override fun mouseClicked(e: MouseEvent) {
    if (e.button == MouseEvent.BUTTON1 && e.clickCount == 2 && onDoubleClick(e)) e.consume()
  }

  fun installOn(c: Component) = c.addMouseListener(this)
}

/** A text field of the editor kind; keyboard focus goes to its inner editor component. */
open class EditorTextField : JPanel() {
  open val focusTarget: JComponent get() = this
}

/** Tabs that live until the disposable is disposed. */
open class TabbedPaneWrapper(parentDisposable: Disposable) {
  private val tabs = JTabbedPane()

  val component: JComponent get() = tabs
  val tabCount: Int get() = tabs.tabCount
  var selectedIndex: Int
    get() = tabs.selectedIndex
    set(value) {
      tabs.selectedIndex = value
    }

  fun insertTab(title: String, icon: Icon?, component: JComponent, tip: String?, index: Int) = tabs.insertTab(title, icon, component, tip, index)
  fun removeTabAt(index: Int) = tabs.removeTabAt(index)
  fun addChangeListener(listener: javax.swing.event.ChangeListener) = tabs.addChangeListener(listener)
}

object EditorNotificationPanel {
  enum class Status { Info, Error }
}

object DarculaColors {
  @JvmField val RED = java.awt.Color(0xBC3F3C)
  @JvmField val BLUE = java.awt.Color(0x589DF6)
}

/** A list's group header: a caption over a line. */
class GroupHeaderSeparator(private val labelInsets: java.awt.Insets) : javax.swing.JComponent() {
  private val label = javax.swing.JLabel()
  private var hideLine = false

  init {
    layout = java.awt.BorderLayout()
    label.border = javax.swing.BorderFactory.createEmptyBorder(labelInsets.top, labelInsets.left, labelInsets.bottom, labelInsets.right)
    add(label, java.awt.BorderLayout.CENTER)
  }

  fun setCaption(caption: String?) { label.text = caption }
  fun setHideLine(hide: Boolean) { hideLine = hide }
  fun setCaptionCentered(centered: Boolean) { label.horizontalAlignment = if (centered) javax.swing.SwingConstants.CENTER else javax.swing.SwingConstants.LEADING }

  override fun paintComponent(g: java.awt.Graphics) {
    super.paintComponent(g)
    if (!hideLine) g.drawLine(0, 0, width, 0)
  }
}

/** Icons painted one over another, each at its offset. */
class LayeredIcon(layerCount: Int) : javax.swing.Icon {
  private val icons = arrayOfNulls<javax.swing.Icon>(layerCount)
  private val offsets = Array(layerCount) { java.awt.Point() }

  @JvmOverloads fun setIcon(icon: javax.swing.Icon?, layer: Int, hShift: Int, vShift: Int = 0) {
    icons[layer] = icon
    offsets[layer] = java.awt.Point(hShift, vShift)
  }

  override fun paintIcon(c: Component?, g: java.awt.Graphics?, x: Int, y: Int) =
    icons.forEachIndexed { i, icon -> icon?.paintIcon(c, g, x + offsets[i].x, y + offsets[i].y) }
  override fun getIconWidth(): Int = icons.indices.maxOfOrNull { (icons[it]?.iconWidth ?: 0) + offsets[it].x } ?: 0
  override fun getIconHeight(): Int = icons.indices.maxOfOrNull { (icons[it]?.iconHeight ?: 0) + offsets[it].y } ?: 0
}

/** Opens activated links in the browser. */
class BrowserHyperlinkListener : javax.swing.event.HyperlinkListener {
  override fun hyperlinkUpdate(e: javax.swing.event.HyperlinkEvent) {
    if (e.eventType == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) com.intellij.ide.BrowserUtil.browse(e.url?.toString() ?: e.description)
  }
}

/** A progress icon; the stand-in's does not animate. */
open class AnimatedIcon {
  object Default : Icon {
    @JvmField val INSTANCE: Icon = this
    override fun paintIcon(c: Component?, g: java.awt.Graphics?, x: Int, y: Int) {}
    override fun getIconWidth(): Int = 16
    override fun getIconHeight(): Int = 16
  }
}

/** A separator line with a caption. */
class SeparatorWithText : JComponent() {
  private val label = javax.swing.JLabel()

  init {
    layout = java.awt.BorderLayout()
    add(label, java.awt.BorderLayout.CENTER)
  }

  fun setCaption(caption: String?) { label.text = caption }
  fun setCaptionCentered(centered: Boolean) { label.horizontalAlignment = if (centered) javax.swing.SwingConstants.CENTER else javax.swing.SwingConstants.LEADING }
  override fun setFont(font: java.awt.Font?) { super.setFont(font); label?.font = font }
}

/** A link-looking label that runs its listeners when clicked. */
/** A link: a click tells its hyperlink listeners and opens its target, if it has one, in the browser. */
open class HyperlinkLabel(text: String = "") : javax.swing.JButton(text) {
  private var target: String? = null

  init {
    addActionListener { target?.let { com.intellij.ide.BrowserUtil.browse(it) } }
  }

  fun setHyperlinkTarget(url: String?) {
    target = url
  }

  fun addHyperlinkListener(listener: javax.swing.event.HyperlinkListener) = addActionListener {
    listener.hyperlinkUpdate(javax.swing.event.HyperlinkEvent(this, javax.swing.event.HyperlinkEvent.EventType.ACTIVATED, null, target))
  }
}

/** A line border with rounded corners. */
class RoundedLineBorder(color: java.awt.Color, arcSize: Int) : javax.swing.border.LineBorder(color, 1, arcSize > 0)
