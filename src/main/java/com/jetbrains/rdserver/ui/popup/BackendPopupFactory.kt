/*
 * Replaces the platform popup factory for one remote client, so that popups show through the
 * session as models. Choosers and list and action-group popups are wrapped in classes bound to the
 * session, and balloons are built from RdBalloonSettings into an RdBalloon. BackendListPopup hands
 * every JBPopup call to a BackendBeAbstractPopup that shows the step as a menu, and answers only
 * listStep itself.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.popup.ActionGroupPopup
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.BalloonBuilder
import com.intellij.openapi.ui.popup.IPopupChooserBuilder
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.ui.popup.list.ListPopupImpl
import com.jetbrains.rdserver.ui.popup.settings.BeChildPopupBehavior
import com.jetbrains.rdserver.ui.popup.settings.BeMenuPopupSettings
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings
import com.jetbrains.rdserver.ui.popup.settings.RdBalloonSettings
import java.util.Vector
import javax.swing.JComponent
import javax.swing.JList

/**
 * The popup factory of a remote client, which the host asks while it works for that client: its choosers, menus and balloons
 * go to the client of [session] as models, in place of the host's own windows.
 */
class BackendPopupFactory(private val session: ClientAppSession) : JBPopupFactory() {
  /**
   * The list is copied into a Vector, so later changes to the caller's list do not reach the
   * chooser.
   */
  override fun <T> createPopupChooserBuilder(list: List<T>): IPopupChooserBuilder<T> = BackendBePopupChooserBuilder(session, JList(Vector(list)))

  /**
   * The ListPopupImpl is built with no project around the step, and BackendListPopup reads the
   * step back from it.
   */
  override fun createListPopup(step: ListPopupStep<*>): ListPopup = BackendListPopup(session, ListPopupImpl(null, null, step, null))

  override fun createActionGroupPopup(title: String?, actionGroup: ActionGroup, dataContext: DataContext, showNumbers: Boolean,
                                      showDisabledActions: Boolean, honorActionMnemonics: Boolean, disposeCallback: Runnable?,
                                      maxRowCount: Int, preselectActionCondition: ((Presentation) -> Boolean)?, actionPlace: String?): ListPopup {
    // A null action place becomes "popup".
    val step = ActionGroupPopup(title, actionGroup, dataContext, actionPlace ?: "popup").listStep
    // The project comes from the data context and may be null.
    return BackendListPopup(session, ListPopupImpl(CommonDataKeys.PROJECT.getData(dataContext), null, step, null))
  }

  override fun createBalloonBuilder(content: JComponent): BalloonBuilder = object : BalloonBuilder {
    private val settings = RdBalloonSettings(content)

    override fun setTitle(title: String?): BalloonBuilder = apply { settings.setTitle(title) }

    // Each call makes a new RdBalloon that shares this builder's single settings object.
    override fun createBalloon(): Balloon = RdBalloon(session, settings)
  }
}

/** A list popup that the host shows on a remote client as a menu of its step's values, which [BeMenuPopupSettings] makes. */
@Suppress("UNCHECKED_CAST")
class BackendListPopup(session: ClientAppSession, private val popup: ListPopupImpl) : ListPopup, JBPopup by BackendBeAbstractPopup(
  BePopupSettings(session).apply { title = popup.listStep.title; requestFocus = true; resizable = true },
  BeMenuPopupSettings(popup, popup.listStep as PopupStep<Any>, BeChildPopupBehavior.ShowOnSelection)
) {
  // Only listStep is answered here. The rest of JBPopup goes to the delegate, which shows the
  // step's title, takes focus, can be resized and opens a line's next step as soon as the line is
  // selected.
  override val listStep: ListPopupStep<*> get() = popup.listStep
}
