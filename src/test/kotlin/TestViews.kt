import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTextField

/** Plain views of labels and text boxes, which tests register through their own plugin descriptor. */
object TestViews {
  class Label : ViewBinder<BeLabel> {
    override fun bind(viewModel: BeLabel, lifetime: Lifetime): JComponent = JLabel().also { label -> viewModel.text.advise(lifetime) { label.text = it } }
  }

  class TextBox : ViewBinder<BeTextBox> {
    override fun bind(viewModel: BeTextBox, lifetime: Lifetime): JComponent = JTextField().also { field -> viewModel.text.advise(lifetime) { field.text = it } }
  }
}
