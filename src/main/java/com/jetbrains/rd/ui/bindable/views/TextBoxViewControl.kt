package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.views.utils.bindDefaultProperties
import com.jetbrains.rd.ui.bindable.views.utils.generateName
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/** A text box's view: a text field that shows the model's text and gives the model what the user types. */
class TextBoxViewControl : ViewBinder<BeTextBox> {
  override fun bind(viewModel: BeTextBox, lifetime: Lifetime): JComponent = JTextField().apply {
    name = generateName(viewModel)
    viewModel.text.advise(lifetime) { if (text != it) text = it }
    document.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = viewModel.text.set(text)
      override fun removeUpdate(e: DocumentEvent) = viewModel.text.set(text)
      override fun changedUpdate(e: DocumentEvent) {}
    })
    viewModel.bindDefaultProperties(lifetime, this)
  }
}
