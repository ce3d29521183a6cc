// Stand-in for the host platform: com.intellij.ide.ui.ShowingContainer.
package com.intellij.ide.ui

import com.intellij.openapi.project.Project
import javax.swing.JComponent
import javax.swing.JPanel

/** Holds the components shown only on clients, so that they count as showing on the host. */
class ShowingContainer private constructor() {
  private val panel = JPanel()

  fun add(component: JComponent) {
    panel.add(component)
  }

  fun remove(component: JComponent) {
    panel.remove(component)
  }

  companion object {
    private val instance = ShowingContainer()
    @JvmStatic fun getInstance(project: Project?): ShowingContainer = instance
  }
}
