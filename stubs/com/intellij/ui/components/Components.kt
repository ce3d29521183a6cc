// Stand-in for the host platform: com.intellij.ui.components.
package com.intellij.ui.components

import com.intellij.util.ui.StatusText
import javax.swing.JLabel

open class JBLabel(text: String = "") : JLabel(text)

/** A text field that shows [emptyText] while it is empty. */
open class JBTextField(text: String = "") : javax.swing.JTextField(text) {
  val emptyText = StatusText()

  constructor(columns: Int) : this("") {
    this.columns = columns
  }
}

open class JBPanel<T : JBPanel<T>> @JvmOverloads constructor(layout: java.awt.LayoutManager? = java.awt.FlowLayout()) : javax.swing.JPanel(layout)

open class JBScrollPane(view: java.awt.Component? = null) : javax.swing.JScrollPane(view)

open class JBRadioButton(text: String = "") : javax.swing.JRadioButton(text)

/** A link-looking button that runs its action. */
open class ActionLink(text: String, action: java.awt.event.ActionListener) : javax.swing.JButton(text) {
  init {
    isBorderPainted = false
    isContentAreaFilled = false
    addActionListener(action)
  }
}

/** A panel that shows its content, or a loading message over it while loading. */
open class JBLoadingPanel(layout: java.awt.LayoutManager?, parent: com.intellij.openapi.Disposable) : javax.swing.JPanel(java.awt.BorderLayout()) {
  val contentPanel: javax.swing.JPanel = javax.swing.JPanel(layout)
  private val loadingLabel = javax.swing.JLabel("Loading…")
  var isLoading: Boolean = false
    private set

  init {
    super.add(contentPanel, java.awt.BorderLayout.CENTER)
  }

  fun setLoadingText(text: String) {
    loadingLabel.text = text
  }

  fun startLoading() {
    isLoading = true
    // The label is placed above the content rather than over it, as the platform's panel paints
    // its loading sign.
    super.add(loadingLabel, java.awt.BorderLayout.NORTH)
    revalidate()
  }

  fun stopLoading() {
    isLoading = false
    remove(loadingLabel)
    revalidate()
  }

  override fun add(comp: java.awt.Component, constraints: Any?) = contentPanel.add(comp, constraints)
}

open class JBBox(axis: Int) : javax.swing.Box(axis) {
  companion object {
    @JvmStatic fun createHorizontalBox(): JBBox = JBBox(javax.swing.BoxLayout.X_AXIS)
  }
}
