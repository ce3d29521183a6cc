// Stand-in for the host platform: com.intellij.openapi.ui (message dialogs).
package com.intellij.openapi.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import java.awt.Component
import java.awt.GraphicsEnvironment
import javax.swing.Icon
import javax.swing.JOptionPane

/** Message dialogs as Swing option panes; without a display, the message goes to standard error and the default is taken. */
object Messages {
  const val OK = 0
  const val CANCEL = 2

  @JvmStatic fun getErrorIcon(): Icon = AllIcons.General.BalloonError
  @JvmStatic fun getWarningIcon(): Icon = AllIcons.General.Warning

  @JvmStatic fun showDialog(parent: Component?, message: String?, title: String?, options: Array<String>, defaultOptionIndex: Int, icon: Icon?): Int {
    if (GraphicsEnvironment.isHeadless()) {
      System.err.println("$title: $message")
      return defaultOptionIndex
    }
    return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, icon, options,
                                        options.getOrNull(defaultOptionIndex))
  }

  @JvmStatic fun showMessageDialog(parent: Component?, message: String?, title: String?, icon: Icon?) {
    showDialog(parent, message, title, arrayOf("OK"), 0, icon)
  }

  /**
   * The project is ignored and the pane gets no parent component; the platform uses the project to
   * place its dialog over that project's window.
   */
  @JvmStatic fun showMessageDialog(project: Project?, message: String?, title: String?, icon: Icon?) =
    showMessageDialog(null as Component?, message, title, icon)

  @JvmStatic fun showErrorDialog(message: String?, title: String?) = showMessageDialog(null as Component?, message, title, getErrorIcon())

  @JvmStatic fun showInfoMessage(project: Project?, message: String?, title: String?) = showMessageDialog(project, message, title, null)

  @JvmStatic fun showOkCancelDialog(project: Project?, message: String?, title: String?, okText: String, cancelText: String, icon: Icon?): Int =
    if (showDialog(null, message, title, arrayOf(okText, cancelText), 0, icon) == 0) OK else CANCEL
}

/** Builds a message dialog with its own button texts. */
open class MessageDialogBuilder protected constructor(protected val title: String, protected val message: String) {
  protected var yesText = "Yes"
  protected var noText = "No"

  fun yesText(text: String): MessageDialogBuilder = apply { yesText = text }
  fun noText(text: String): MessageDialogBuilder = apply { noText = text }

  class YesNo internal constructor(title: String, message: String) : MessageDialogBuilder(title, message) {
    /** Whether the user answered yes. */
    fun ask(parent: Component?): Boolean = Messages.showDialog(parent, message, title, arrayOf(yesText, noText), 0, null) == 0
  }

  /** A message with its own buttons; [show] gives the text of the one chosen. */
  class Message(title: String, message: String) : MessageDialogBuilder(title, message) {
    private var buttons = arrayOf("OK")

    fun buttons(vararg buttons: String): Message = apply { this.buttons = arrayOf(*buttons) }
    /**
     * The project is ignored here as well, so only parent places the pane.
     */
    fun show(project: com.intellij.openapi.project.Project?, parent: Component?): String? =
      buttons.getOrNull(Messages.showDialog(parent, message, title, buttons, buttons.size - 1, null))
  }

  companion object {
    @JvmStatic fun yesNo(title: String, message: String): YesNo = YesNo(title, message)
  }
}
