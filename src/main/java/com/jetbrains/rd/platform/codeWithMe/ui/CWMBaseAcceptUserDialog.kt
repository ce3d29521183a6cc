package com.jetbrains.rd.platform.codeWithMe.ui

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * Asks the host's user whether [userName] may join [project]: OK lets the guest in, Cancel turns it away. The guest's name
 * sits beside the right pane, over the extra content that a subclass adds; [onClose] runs when the dialog closes.
 */
abstract class CWMBaseAcceptUserDialog(protected val project: Project, protected val userName: String, protected val clientId: ClientId,
                                       protected val isUnattended: Boolean) : DialogWrapper(true) {
  private var built = false

  init {
    setTitle(userName)
  }

  /** Builds the content, once a subclass has set its fields, and shows the dialog. */
  override fun show() {
    if (!built) init().also { built = true }
    super.show()
  }

  protected open fun createRightPane(): JComponent = JPanel(BorderLayout()).apply { add(JLabel(userName), BorderLayout.NORTH) }

  protected abstract fun JPanel.addExtraContent()

  protected open fun onClose() {}

  override fun createCenterPanel(): JComponent = JPanel(BorderLayout()).apply {
    add(createRightPane(), BorderLayout.CENTER)
    add(JPanel().apply { addExtraContent() }, BorderLayout.SOUTH)
  }

  override fun close(exitCode: Int, isOk: Boolean) {
    onClose()
    super.close(exitCode, isOk)
  }
}
