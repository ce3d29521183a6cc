// Stand-in for the host platform: com.intellij.ui.components.
package com.intellij.ui.components

import javax.swing.JLabel

open class JBLabel(text: String = "") : JLabel(text)

/** The text an empty component shows in its place. */
class StatusText {
  var text: String = ""
    private set

  fun setText(text: String): StatusText = apply { this.text = text }
}

/** A text field that shows [emptyText] while it is empty. */
open class JBTextField(text: String = "") : javax.swing.JTextField(text) {
  val emptyText = StatusText()
}

open class JBScrollPane(view: java.awt.Component? = null) : javax.swing.JScrollPane(view)

open class JBRadioButton(text: String = "") : javax.swing.JRadioButton(text)

/** A link-looking button that runs its action. */
open class ActionLink(text: String, action: (java.awt.event.ActionEvent) -> Unit) : javax.swing.JButton(text) {
  init {
    isBorderPainted = false
    isContentAreaFilled = false
    addActionListener(action)
  }
}
