// Stand-in for the host platform: com.intellij.openapi.ui.messages.
package com.intellij.openapi.ui.messages

import com.intellij.openapi.project.Project
import java.awt.GraphicsEnvironment
import javax.swing.Icon
import javax.swing.JOptionPane

/** Message dialogs: a Swing option pane, or the standard error stream without a display. */
open class MessagesService {
  fun showMessageDialog(project: Project?, message: String?, title: String?, options: Array<String>,
                        defaultOptionIndex: Int = 0, icon: Icon?, doNotAskOption: Any?): Int {
    if (GraphicsEnvironment.isHeadless()) {
      System.err.println("$title: $message")
      return defaultOptionIndex
    }
    return JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
                                        icon, options, options.getOrNull(defaultOptionIndex))
  }

  companion object {
    private val instance = MessagesService()
    @JvmStatic fun getInstance(): MessagesService = instance
  }
}
