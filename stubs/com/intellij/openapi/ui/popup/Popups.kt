// Stand-in for the host platform: com.intellij.openapi.ui.popup.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.ui.awt.RelativePoint
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPopupMenu
import javax.swing.JMenuItem

interface JBPopup {
  fun show(point: RelativePoint)
  fun showUnderneathOf(component: Component)
  fun cancel()
  val isVisible: Boolean
  val content: JComponent
}

interface ListPopup : JBPopup

/** A Swing popup menu whose items perform the actions of a group. */
class ActionGroupPopup(title: String?, group: ActionGroup, private val context: DataContext) : ListPopup {
  private val menu = JPopupMenu(title)
  override val content: JComponent get() = menu
  override val isVisible: Boolean get() = menu.isVisible

  init {
    for (action in group.getChildren(null)) {
      val presentation = action.templatePresentation.clone()
      menu.add(JMenuItem(presentation.text, presentation.icon).apply {
        addActionListener { action.actionPerformed(AnActionEvent(null, context, "popup", presentation)) }
      })
    }
  }

  /** The actions' texts, in the order the popup shows them. */
  val itemTexts: List<String> get() = menu.components.filterIsInstance<JMenuItem>().map { it.text }

  /** Performs the item at [index], as a click on it does. */
  fun clickItem(index: Int) = (menu.components.filterIsInstance<JMenuItem>()[index]).doClick()

  override fun show(point: RelativePoint) {
    shown.add(this)
    if (point.component.isShowing) menu.show(point.component, point.point.x, point.point.y)
  }

  override fun showUnderneathOf(component: Component) = show(RelativePoint(component, java.awt.Point(0, component.height)))
  override fun cancel() {
    menu.isVisible = false
    shown.remove(this)
  }

  companion object {
    /** The popups shown and not cancelled, newest last. */
    val shown: MutableList<ActionGroupPopup> = java.util.concurrent.CopyOnWriteArrayList()
  }
}

abstract class JBPopupFactory {
  abstract fun createActionGroupPopup(title: String?, actionGroup: ActionGroup, dataContext: DataContext, showNumbers: Boolean,
                                      showDisabledActions: Boolean, honorActionMnemonics: Boolean, disposeCallback: Runnable?,
                                      maxRowCount: Int, preselectActionCondition: ((Presentation) -> Boolean)?): ListPopup

  companion object {
    private val instance = object : JBPopupFactory() {
      override fun createActionGroupPopup(title: String?, actionGroup: ActionGroup, dataContext: DataContext, showNumbers: Boolean,
                                          showDisabledActions: Boolean, honorActionMnemonics: Boolean, disposeCallback: Runnable?,
                                          maxRowCount: Int, preselectActionCondition: ((Presentation) -> Boolean)?): ListPopup =
        ActionGroupPopup(title, actionGroup, dataContext)
    }

    @JvmStatic fun getInstance(): JBPopupFactory = instance
  }
}

interface Balloon {
  enum class Position { below, above, atLeft, atRight }

  fun show(target: RelativePoint?, preferredPosition: Position?)
  fun hide()
}
