// Stand-in for the host platform: com.intellij.ui.dsl.builder, the Kotlin UI DSL, as plain Swing rows.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBRadioButton
import java.awt.FlowLayout
import java.awt.event.ActionEvent
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.Icon
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import kotlin.reflect.KMutableProperty0

enum class AlignX { LEFT, CENTER, RIGHT, FILL }
enum class RightGap { SMALL, COLUMNS }
enum class TopGap { SMALL, MEDIUM }

/** The gaps between the DSL's components. */
open class IntelliJSpacingConfiguration {
  open val verticalComponentGap: Int = 6
}

/** A value that a component is bound to: read on reset, written on apply. */
interface MutableProperty<T> {
  fun get(): T
  fun set(value: T)
}

fun <T> KMutableProperty0<T>.toMutableProperty(): MutableProperty<T> = object : MutableProperty<T> {
  override fun get(): T = this@toMutableProperty.get()
  override fun set(value: T) = this@toMutableProperty.set(value)
}

/** A bound value that takes a null as "leave it as it is". */
fun <T : Any> KMutableProperty0<T>.toNullableProperty(): MutableProperty<T?> = object : MutableProperty<T?> {
  override fun get(): T? = this@toNullableProperty.get()
  override fun set(value: T?) {
    if (value != null) this@toNullableProperty.set(value)
  }
}

/** A component in a row of the DSL. */
class Cell<out T : JComponent>(val component: T, internal val owner: DialogPanel) {
  /**
   * The gap is ignored and the same cell comes back; the platform DSL adds it to the layout.
   */
  fun gap(gap: RightGap): Cell<T> = this
  /**
   * The alignment is ignored, so FILL does not stretch the component here as it does in the
   * platform DSL.
   */
  fun align(align: AlignX): Cell<T> = this
  fun applyToComponent(action: T.() -> Unit): Cell<T> = apply { component.action() }

  fun onChanged(listener: (T) -> Unit): Cell<T> = apply {
    // Only a text field with a browse button gets a listener; for other components the listener is
    // never called, while the platform DSL reports changes of its common components.
    val textField = (component as? TextFieldWithBrowseButton)?.textField ?: return this
    textField.document.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = listener(component)
      override fun removeUpdate(e: DocumentEvent) = listener(component)
      override fun changedUpdate(e: DocumentEvent) = listener(component)
    })
  }

  fun validationOnApply(validation: (T) -> ValidationInfo?): Cell<T> = apply { owner.validators.add { validation(component) } }
}

fun Cell<TextFieldWithBrowseButton>.bindText(property: KMutableProperty0<String>): Cell<TextFieldWithBrowseButton> = apply {
  component.text = property.get()
  owner.appliers.add { property.set(component.text) }
}

fun <T> Cell<JComboBox<T>>.bindItem(property: MutableProperty<T?>): Cell<JComboBox<T>> = apply {
  component.selectedItem = property.get()
  @Suppress("UNCHECKED_CAST")
  owner.appliers.add { property.set(component.selectedItem as T?) }
}

fun <T : javax.swing.AbstractButton> Cell<T>.selected(value: Boolean): Cell<T> = apply { component.isSelected = value }

/** A row: its label, if any, then its cells from left to right. */
class Row internal constructor(private val owner: DialogPanel, label: String?, internal val group: ButtonsGroup?) : JPanel(FlowLayout(FlowLayout.LEFT)) {
  init {
    if (label != null) add(JLabel(label))
  }

  fun <T : JComponent> cell(component: T): Cell<T> = Cell(component, owner).also { add(component) }
  fun label(text: String): Cell<JLabel> = cell(JLabel(text))
  fun comment(text: String): Cell<JLabel> = cell(JLabel(text).apply { foreground = java.awt.Color.GRAY })
  fun icon(icon: Icon): Cell<JLabel> = cell(JLabel(icon))

  fun radioButton(text: String, value: Any?): Cell<JBRadioButton> =
    cell(JBRadioButton(text)).also { group?.add(it.component, value) }

  /**
   * The dialog title is ignored and the button has no browse action, unlike the platform DSL,
   * where the button opens a file chooser.
   */
  fun textFieldWithBrowseButton(browseDialogTitle: String? = null): Cell<TextFieldWithBrowseButton> = cell(TextFieldWithBrowseButton())
  fun <T> comboBox(items: Collection<T>): Cell<JComboBox<T>> = cell(JComboBox(java.util.Vector(items)))
  fun link(text: String, action: (ActionEvent) -> Unit): Cell<ActionLink> = cell(ActionLink(text) { action(it) })
  /**
   * The top gap is ignored, unlike the platform DSL, which adds space above the row.
   */
  fun topGap(gap: TopGap): Row = this
}

/** Radio buttons that stand for the values of one bound property. */
class ButtonsGroup internal constructor(private val owner: DialogPanel) {
  private val buttons = ButtonGroup()
  private val values = mutableListOf<Pair<JBRadioButton, Any?>>()

  internal fun add(button: JBRadioButton, value: Any?) {
    buttons.add(button)
    values.add(button to value)
  }

  fun <T> bind(property: MutableProperty<T>, type: Class<T>) {
    values.firstOrNull { it.second == property.get() }?.first?.isSelected = true
    owner.appliers.add { values.firstOrNull { it.first.isSelected }?.let { property.set(type.cast(it.second)) } }
  }
}

/** Rows one above the other. */
open class Panel internal constructor(internal val owner: DialogPanel, private val container: JPanel, private val group: ButtonsGroup? = null) {
  init {
    container.layout = BoxLayout(container, BoxLayout.Y_AXIS)
  }

  fun row(label: String? = null, init: Row.() -> Unit): Row = Row(owner, label, group).also { container.add(it); it.init() }

  fun panel(init: Panel.() -> Unit): Panel = JPanel().let { inner -> container.add(inner); Panel(owner, inner, group).apply(init) }

  fun buttonsGroup(title: String? = null, init: Panel.() -> Unit): ButtonsGroup {
    val buttonsGroup = ButtonsGroup(owner)
    val inner = JPanel().also { container.add(it) }
    if (!title.isNullOrEmpty()) inner.add(JLabel(title))
    Panel(owner, inner, buttonsGroup).init()
    return buttonsGroup
  }

  /**
   * The configuration is ignored, and init builds a plain panel body; the platform DSL lays those
   * rows out with its gaps.
   */
  fun customizeSpacingConfiguration(configuration: IntelliJSpacingConfiguration, init: Panel.() -> Unit) = init()
}

fun panel(init: Panel.() -> Unit): DialogPanel = DialogPanel().also { Panel(it, it).init() }
