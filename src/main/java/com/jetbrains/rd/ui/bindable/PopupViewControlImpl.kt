package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.ui.ActiveComponent
import com.jetbrains.ide.model.uiautomation.BePopup
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.event.ActionListener
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.KeyStroke

/** Shows a model popup: its content in a popup window, placed as the model's context says, until the result closes it. */
class PopupViewControlImpl(val model: BePopup, val lifetime: Lifetime, val project: Project) {
  internal val myKeyboardActions = mutableListOf<Pair<ActionListener, KeyStroke>>()

  fun show(dataContext: DataContext): JBPopup {
    val popup = PopupViewControlImplLoadPopup(model.content.getView(lifetime, project), this)
    model.result.advise(lifetime) { if (it == DialogResult.CLOSE) popup.cancel() }
    lifetime.onTermination {
      model.result.set(DialogResult.CLOSE)
      popup.cancel()
    }
    LoadAndShowPopupLambda(popup, this)(dataContext)
    return popup
  }
}

/** The popup title's command area: the model's title toolbar. */
internal class LoadPopupActiveComponent(private val control: PopupViewControlImpl) : ActiveComponent {
  private val panel = JPanel()

  override fun setActive(active: Boolean) {
    panel.isEnabled = active
  }

  override fun getComponent(): JComponent = panel
}

/** Shows a popup for a position context that the view control has no case for; false when none takes it. */
object BeShowPopupHandler {
  fun showPopup(project: Project, popup: JBPopup, context: Any?): Boolean = false
}
