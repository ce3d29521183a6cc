// Stand-in for the bundled terminal plugin: com.intellij.terminal.
package com.intellij.terminal

import com.intellij.terminal.ui.TerminalTitle
import com.intellij.terminal.ui.TerminalWidget
import com.intellij.terminal.ui.TtyConnectorAccessor
import javax.swing.JPanel

/** A terminal widget backed by the terminal emulator. */
open class JBTerminalWidget : JPanel(), TerminalWidget {
  override val ttyConnectorAccessor = TtyConnectorAccessor()
  override val terminalTitle = TerminalTitle()

  companion object {
    @JvmStatic fun asJediTermWidget(widget: TerminalWidget): JBTerminalWidget? = widget as? JBTerminalWidget
  }
}
