// Stand-in for the host platform: com.intellij.openapi.ui (dialog builders, browse fields, validation).
package com.intellij.openapi.ui

import com.intellij.ui.components.JBTextField
import java.awt.BorderLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JFileChooser
import javax.swing.JPanel

/** What is wrong with an input, shown by [component] if given. */
class ValidationInfo @JvmOverloads constructor(val message: String, val component: JComponent? = null)

/** A text field with a button that picks a file into it. */
open class TextFieldWithBrowseButton(val textField: JBTextField = JBTextField()) : JPanel(BorderLayout()) {
  val button = JButton("…")

  init {
    add(textField, BorderLayout.CENTER)
    add(button, BorderLayout.EAST)
    button.addActionListener { browse() }
  }

  var text: String
    get() = textField.text
    set(value) {
      textField.text = value
    }

  /** Replaces the button's own file chooser with [listener]. */
  fun addActionListener(listener: java.awt.event.ActionListener) {
    button.actionListeners.forEach(button::removeActionListener)
    button.addActionListener(listener)
  }

  /** Opens a file chooser, and takes the chosen file's path. */
  protected open fun browse() {
    val chooser = JFileChooser()
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) text = chooser.selectedFile.path
  }
}

/** Builds a dialog from a center panel and its actions. */
open class DialogBuilder {
  /** An action of the dialog's button row, whose text the caller may change. */
  inner class CustomizableAction(private val action: javax.swing.Action) {
    fun setText(text: String) = action.putValue(javax.swing.Action.NAME, text)
  }

  private var center: JComponent? = null
  private var title: String? = null
  private val actions = mutableListOf<javax.swing.Action>()

  fun setCenterPanel(panel: JComponent) {
    center = panel
  }

  fun setTitle(title: String) {
    this.title = title
  }

  fun addOkAction(): CustomizableAction = addAction("OK", DialogWrapper.OK_EXIT_CODE)
  fun addCancelAction(): CustomizableAction = addAction("Cancel", DialogWrapper.CANCEL_EXIT_CODE)

  private lateinit var dialog: DialogWrapper

  private fun addAction(name: String, exitCode: Int): CustomizableAction {
    val action = object : javax.swing.AbstractAction(name) {
      override fun actionPerformed(e: java.awt.event.ActionEvent?) = dialog.close(exitCode, exitCode == DialogWrapper.OK_EXIT_CODE)
    }
    actions.add(action)
    return CustomizableAction(action)
  }

  /** Shows the dialog and returns its exit code. */
  fun show(): Int {
    dialog = object : DialogWrapper(false) {
      init {
        setTitle(this@DialogBuilder.title)
        init()
      }

      override fun createCenterPanel(): JComponent? = center
      override fun createActions(): Array<javax.swing.Action> = actions.toTypedArray()
    }
    dialog.show()
    return dialog.exitCode
  }
}

/** A panel that the DSL built: [apply] checks its inputs and writes them to the values they are bound to. */
class DialogPanel : JPanel() {
  internal val appliers = mutableListOf<() -> Unit>()
  internal val validators = mutableListOf<() -> ValidationInfo?>()

  /** The problems of the inputs, if any. */
  fun validateAll(): List<ValidationInfo> = validators.mapNotNull { it() }

  fun apply() {
    if (validateAll().isEmpty()) appliers.forEach { it() }
  }
}

/** Checks a component's input and shows the problem under it. */
class ComponentValidator(private val parent: com.intellij.openapi.Disposable) {
  private var validator: (() -> ValidationInfo?)? = null
  var validationInfo: ValidationInfo? = null
    private set

  fun withValidator(validator: () -> ValidationInfo?): ComponentValidator = apply { this.validator = validator }

  fun installOn(component: JComponent): ComponentValidator = apply { component.putClientProperty(ComponentValidator::class.java, this) }

  /** Checks the input again with the validator. */
  fun revalidate() = updateInfo(validator?.invoke())

  fun updateInfo(info: ValidationInfo?) {
    validationInfo = info
    info?.component?.toolTipText = info?.message
  }

  companion object {
    @JvmStatic fun getInstance(component: JComponent): java.util.Optional<ComponentValidator> =
      java.util.Optional.ofNullable(component.getClientProperty(ComponentValidator::class.java) as? ComponentValidator)
  }
}

/** Shows a component, with a loading text over it while it loads. */
class LoadingDecorator(content: JComponent, parent: com.intellij.openapi.Disposable, startDelayMs: Int) {
  private val panel = com.intellij.ui.components.JBLoadingPanel(BorderLayout(), parent).apply { add(content, BorderLayout.CENTER) }
  val component: JComponent get() = panel

  fun setLoadingText(text: String) {
    panel.setLoadingText(text)
  }

  fun startLoading(takeSnapshot: Boolean) = panel.startLoading()
  fun stopLoading() = panel.stopLoading()
}

/** The onboarding dialogs' background image; the stand-in has none, so dialogs keep their own background. */
object OnboardingBackgroundImageProvider {
  @JvmStatic fun getInstance(): OnboardingBackgroundImageProvider = this
  fun getImage(isDark: Boolean): java.awt.Image? = null
  fun setBackgroundImageToDialog(dialog: DialogWrapper, image: java.awt.Image?) {
    if (image != null) dialog.contentPane.add(javax.swing.JLabel(javax.swing.ImageIcon(image)), BorderLayout.PAGE_START)
  }
}
