package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.views.utils.bindDefaultProperties
import com.jetbrains.rd.ui.bindable.views.utils.generateName
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JTextField
import javax.swing.text.AbstractDocument
import javax.swing.text.AttributeSet
import javax.swing.text.DocumentFilter

/** A text box's view: a text field that shows the model's text and gives the model what the user types. */
class TextBoxViewControl : ViewBinder<BeTextBox> {
  override fun bind(viewModel: BeTextBox, lifetime: Lifetime): JComponent = JTextField().apply {
    name = generateName(viewModel)
    viewModel.text.advise(lifetime) { if (text != it) text = it }
    // Each edit, a replacement too, gives the model the whole text once it is done; the model's own text is no change to it
    val field = this
    (document as AbstractDocument).documentFilter = object : DocumentFilter() {
      override fun insertString(fb: FilterBypass, offset: Int, string: String, attr: AttributeSet?) =
        super.insertString(fb, offset, string, attr).also { viewModel.text.set(field.text) }

      override fun remove(fb: FilterBypass, offset: Int, length: Int) =
        super.remove(fb, offset, length).also { viewModel.text.set(field.text) }

      override fun replace(fb: FilterBypass, offset: Int, length: Int, text: String?, attrs: AttributeSet?) =
        super.replace(fb, offset, length, text, attrs).also { viewModel.text.set(field.text) }
    }
    viewModel.bindDefaultProperties(lifetime, this)
  }
}
