// Stand-in for the host platform: com.intellij.ui.popup.async (popups whose step is computed when they open).
package com.intellij.ui.popup.async

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.ui.popup.WizardPopup
import com.intellij.ui.popup.list.ListPopupImpl
import java.util.concurrent.Callable
import javax.swing.JPanel

/** A step that computes the step to show. */
abstract class AsyncPopupStep<T> : PopupStep<T>, Callable<PopupStep<*>>

/** Shows the list of the step that [step] computes; the stand-in computes it as the popup opens. */
class AsyncPopupImpl(project: Project?, parent: WizardPopup?, step: AsyncPopupStep<*>, parentValue: Any?) : WizardPopup(project, parent, step) {
  init {
    init((step.call() as? ListPopupStep<*>)?.let { ListPopupImpl(project, this, it, parentValue).list } ?: JPanel())
  }
}
