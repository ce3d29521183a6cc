// Stand-in for the host platform: com.intellij.ui (text fields that complete their text).
package com.intellij.ui

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.event.ActionListener
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/** Gives the completions of a prefix. */
abstract class TextFieldWithAutoCompletionListProvider<T> {
  abstract fun getItems(prefix: String): Collection<T>
}

/** A one-line text field whose text is a document, completed by its provider. */
open class TextFieldWithAutoCompletion<T>(val project: Project?) : JPanel(BorderLayout()) {
  val document: Document = DocumentImpl("")
  private val textField = JTextField()
  private var provider: TextFieldWithAutoCompletionListProvider<T>? = null
  private var updating = false

  init {
    add(textField, BorderLayout.CENTER)
    textField.document.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = sync()
      override fun removeUpdate(e: DocumentEvent) = sync()
      override fun changedUpdate(e: DocumentEvent) = sync()
    })
  }

  private fun sync() {
    if (updating) return
    updating = true
    try {
      document.setText(textField.text)
    }
    finally {
      updating = false
    }
  }

  var text: String
    get() = document.text
    set(value) {
      updating = true
      try {
        textField.text = value
      }
      finally {
        updating = false
      }
      document.setText(value)
    }

  fun installProvider(provider: TextFieldWithAutoCompletionListProvider<T>) {
    this.provider = provider
  }

  /** The completions of the text typed so far. */
  fun completions(): Collection<T> = provider?.getItems(text).orEmpty()
}

/** A completing text field with a browse button. */
open class TextFieldWithAutoCompletionWithBrowseButton(project: Project?) : JPanel(BorderLayout()) {
  val childComponent: TextFieldWithAutoCompletion<String> = TextFieldWithAutoCompletion(project)
  private val button = JButton("…")

  init {
    add(childComponent, BorderLayout.CENTER)
    add(button, BorderLayout.EAST)
  }

  var text: String
    get() = childComponent.text
    set(value) {
      childComponent.text = value
    }

  fun addActionListener(listener: ActionListener) = button.addActionListener(listener)
}
