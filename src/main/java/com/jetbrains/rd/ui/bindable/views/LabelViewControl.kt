/*
 * Binds a label model to a JLabel: the label gets a generated name, follows the model's text while
 * the lifetime lives, and takes the shared enabled, visibility and tooltip bindings.
 */
package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.views.utils.bindDefaultProperties
import com.jetbrains.rd.ui.bindable.views.utils.generateName
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JLabel

/** A label's view: the model's text. */
class LabelViewControl : ViewBinder<BeLabel> {
  override fun bind(viewModel: BeLabel, lifetime: Lifetime): JComponent = JLabel().apply {
    name = generateName(viewModel)
    viewModel.text.advise(lifetime) { text = it }
    viewModel.bindDefaultProperties(lifetime, this)
  }
}
