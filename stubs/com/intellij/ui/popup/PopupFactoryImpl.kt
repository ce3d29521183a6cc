// Stand-in for the host platform: com.intellij.ui.popup.PopupFactoryImpl.
package com.intellij.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.ui.popup.ActionGroupPopup
import com.intellij.openapi.ui.popup.BalloonBuilder
import com.intellij.openapi.ui.popup.IPopupChooserBuilder
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.intellij.openapi.util.Key
import com.intellij.ui.popup.list.ListPopupImpl
import java.util.Vector
import javax.swing.JComponent
import javax.swing.JList

/** The host's own popup factory, for its local user: Swing popups. The stand-in shows no balloons of its own. */
open class PopupFactoryImpl : JBPopupFactory() {
  override fun createActionGroupPopup(title: String?, actionGroup: ActionGroup, dataContext: DataContext, showNumbers: Boolean,
                                      showDisabledActions: Boolean, honorActionMnemonics: Boolean, disposeCallback: Runnable?,
                                      maxRowCount: Int, preselectActionCondition: ((Presentation) -> Boolean)?, actionPlace: String?): ListPopup =
    ActionGroupPopup(title, actionGroup, dataContext, actionPlace ?: "popup")

  override fun <T> createPopupChooserBuilder(list: List<T>): IPopupChooserBuilder<T> = PopupChooserBuilder(JList(Vector(list)))

  override fun createListPopup(step: ListPopupStep<*>): ListPopup = ListPopupImpl(null, null, step, null)

  override fun createBalloonBuilder(content: JComponent): BalloonBuilder = throw UnsupportedOperationException("the host stand-in shows no balloons")

  companion object {
    /** The position in an editor that its popups are anchored at, if it is not the caret's. */
    @JvmField val ANCHOR_POPUP_POSITION = Key<VisualPosition>("popup.anchor.position")
  }
}
