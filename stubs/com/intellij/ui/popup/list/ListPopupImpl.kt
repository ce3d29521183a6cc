// Stand-in for the host platform: com.intellij.ui.popup.list.ListPopupImpl.
package com.intellij.ui.popup.list

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.ui.popup.WizardPopup
import javax.swing.DefaultListCellRenderer
import javax.swing.JList

/** A list step's popup: a list of its values, each shown with the step's text for it. */
@Suppress("UNCHECKED_CAST")
open class ListPopupImpl(project: Project?, parent: WizardPopup?, step: ListPopupStep<*>, parentValue: Any?) : WizardPopup(project, parent, step), ListPopup {
  override val listStep: ListPopupStep<*> get() = step as ListPopupStep<*>

  val list: JList<Any?> = JList<Any?>((step as ListPopupStep<Any?>).values.toTypedArray()).apply {
    cellRenderer = object : DefaultListCellRenderer() {
      override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, selected: Boolean, focused: Boolean) =
        super.getListCellRendererComponent(list, step.getTextFor(value), index, selected, focused)
    }
  }

  init {
    init(list)
  }
}
