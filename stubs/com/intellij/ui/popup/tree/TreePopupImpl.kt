// Stand-in for the host platform: com.intellij.ui.popup.tree.TreePopupImpl.
package com.intellij.ui.popup.tree

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.TreePopupStep
import com.intellij.ui.popup.WizardPopup
import javax.swing.JTree

/** A tree step's popup; the stand-in's tree steps have no structure, so the tree shows only its step's title. */
class TreePopupImpl(project: Project?, parent: WizardPopup?, step: TreePopupStep<*>, parentValue: Any?) : WizardPopup(project, parent, step) {
  init {
    init(JTree(arrayOf(step.title.orEmpty())))
  }
}
