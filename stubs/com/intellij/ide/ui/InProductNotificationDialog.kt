// Stand-in for the host platform: com.intellij.ide.ui.InProductNotificationDialog, the dialog that shows one of the product's notifications.
package com.intellij.ide.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.GraphicsEnvironment
import javax.swing.JComponent
import javax.swing.JLabel

/** Shows notification [id], received at [time]; the stand-in's dialog has no action beyond closing. */
class InProductNotificationDialog(project: Project?, private val id: Int, private val time: Long) : DialogWrapper(true) {
  init {
    init()
  }

  override fun createCenterPanel(): JComponent = JLabel("Notification $id of ${java.util.Date(time)}")

  /** The stand-in takes no action on the answer. */
  fun handleAction() {}

  companion object {
    /** Dialogs can show only with a display. */
    @JvmStatic fun enabled(): Boolean = !GraphicsEnvironment.isHeadless()
  }
}
