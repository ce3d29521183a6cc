// Stand-in for the host platform: com.intellij.openapi.ui.popup.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.AbstractPopup
import java.awt.Component
import java.awt.Point
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

interface JBPopup {
  val content: JComponent
  val isVisible: Boolean
  val isDisposed: Boolean

  fun show(point: RelativePoint)
  fun showUnderneathOf(component: Component)
  fun showInFocusCenter()
  fun showCenteredInCurrentWindow(project: Project?)
  fun showInScreenCoordinates(owner: Component, point: Point)
  fun showInBestPositionFor(dataContext: DataContext)
  fun cancel()
}

/** A popup of a list of values, each of which may open a next step. */
interface ListPopup : JBPopup {
  val listStep: ListPopupStep<*>
}

/** A step of a popup: its title, what choosing a value does (the next step, if any), and what runs when the popup closes. */
interface PopupStep<T> {
  val title: String?
  val finalRunnable: Runnable? get() = null

  fun onChosen(selectedValue: T, finalChoice: Boolean): PopupStep<*>?
}

interface ListPopupStep<T> : PopupStep<T> {
  val values: List<T>

  fun hasSubstep(selectedValue: T): Boolean
  fun getTextFor(value: T): String = value.toString()
}

interface TreePopupStep<T> : PopupStep<T>

interface JBPopupListener {
  fun beforeShown(event: LightweightWindowEvent) {}
  fun onClosed(event: LightweightWindowEvent) {}
}

/** A popup's or a balloon's showing or closing. */
class LightweightWindowEvent(val popup: JBPopup?, val isOk: Boolean, val balloon: Balloon? = null) {
  constructor(balloon: Balloon, isOk: Boolean = false) : this(null, isOk, balloon)
}

/** Hears balloons being shown. */
interface BalloonListener {
  fun balloonShown(balloon: Balloon)

  companion object {
    @JvmField val TOPIC = com.intellij.util.messages.Topic(BalloonListener::class.java)
  }
}

/** An icon for a popup's title, active or not. */
class ActiveIcon(val regular: Icon?, val inactive: Icon? = regular)

/** A Swing popup menu whose items perform the actions of a group, each updated for [place] first; hidden ones are left out. */
class ActionGroupPopup(title: String?, group: ActionGroup, private val context: DataContext, place: String = "popup") : AbstractPopup(), ListPopup {
  private val menu = JPopupMenu(title)

  init {
    for (action in group.getChildren(null)) {
      val presentation = action.templatePresentation.clone()
      action.update(AnActionEvent(null, context, place, presentation))
      if (!presentation.isVisible) continue
      menu.add(JMenuItem(presentation.text, presentation.icon).apply {
        addActionListener { action.actionPerformed(AnActionEvent(null, context, place, presentation)) }
      })
    }
    init(menu)
  }

  /** The actions' texts, in the order the popup shows them. */
  val itemTexts: List<String> get() = menu.components.filterIsInstance<JMenuItem>().map { it.text }

  override val listStep: ListPopupStep<String> = object : ListPopupStep<String> {
    override val title: String? = title
    override val values: List<String> get() = itemTexts
    override fun hasSubstep(selectedValue: String) = false
    override fun onChosen(selectedValue: String, finalChoice: Boolean): PopupStep<*>? = null.also { clickItem(itemTexts.indexOf(selectedValue)) }
  }

  /** Performs the item at [index], as a click on it does. */
  fun clickItem(index: Int) = (menu.components.filterIsInstance<JMenuItem>()[index]).doClick()
}

/** Makes popups; the host asks the current client's factory, a remote client's being registered for remote clients. */
abstract class JBPopupFactory {
  abstract fun createActionGroupPopup(title: String?, actionGroup: ActionGroup, dataContext: DataContext, showNumbers: Boolean,
                                      showDisabledActions: Boolean, honorActionMnemonics: Boolean, disposeCallback: Runnable?,
                                      maxRowCount: Int, preselectActionCondition: ((Presentation) -> Boolean)?, actionPlace: String? = null): ListPopup

  abstract fun <T> createPopupChooserBuilder(list: List<T>): IPopupChooserBuilder<T>

  abstract fun createListPopup(step: ListPopupStep<*>): ListPopup

  abstract fun createBalloonBuilder(content: JComponent): BalloonBuilder

  companion object {
    @JvmStatic fun getInstance(): JBPopupFactory =
      com.intellij.openapi.application.ApplicationManager.getApplication().getService(JBPopupFactory::class.java)
  }
}

/** Builds a balloon of some content. */
interface BalloonBuilder {
  fun setTitle(title: String?): BalloonBuilder
  fun createBalloon(): Balloon
}

/** A balloon: content shown beside a point, which follows it as its tracker tells. */
interface Balloon : com.intellij.openapi.Disposable {
  enum class Position { below, above, atLeft, atRight }

  fun show(target: RelativePoint?, preferredPosition: Position?)
  fun show(tracker: com.intellij.util.ui.PositionTracker<Balloon?>?, preferredPosition: Position?)
  fun show(pane: javax.swing.JLayeredPane?)
  fun showInCenterOf(component: JComponent?)
  fun getPreferredSize(): java.awt.Dimension
  fun setBounds(bounds: java.awt.Rectangle?)
  fun addListener(listener: JBPopupListener)
  fun hide()
  fun hide(ok: Boolean)
  fun setAnimationEnabled(enabled: Boolean)
  fun wasFadedIn(): Boolean
  fun wasFadedOut(): Boolean
  fun isDisposed(): Boolean
  fun setTitle(title: String?)
  fun revalidate()
  fun revalidate(tracker: com.intellij.util.ui.PositionTracker<Balloon?>)
}
