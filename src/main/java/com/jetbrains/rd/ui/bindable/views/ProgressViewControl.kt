package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeProgress
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/** The view of a progress model: a panel that shows the kind of progress the model has now. */
class ProgressViewControl(val project: Project) : ViewBinder<BeProgress> {
  override fun bind(viewModel: BeProgress, lifetime: Lifetime): JComponent {
    val panel = JPanel(BorderLayout())
    viewModel.progress.advise(lifetime, ProgressViewControlBind1(panel, viewModel, lifetime, this))
    return panel
  }
}
