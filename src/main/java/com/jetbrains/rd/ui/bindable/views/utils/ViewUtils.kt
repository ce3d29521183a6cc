package com.jetbrains.rd.ui.bindable.views.utils

import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeMarginType
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bedsl.dsl.text
import com.jetbrains.rd.util.lifetime.Lifetime
import net.miginfocom.swing.MigLayout
import java.awt.KeyboardFocusManager
import java.awt.LayoutManager
import java.awt.event.KeyEvent
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.SwingUtilities

/** A panel whose children may be views of Be controls, which the tools that look for controls search. */
open class BeControlsAccessibleJPanel(layout: LayoutManager) : JPanel(layout)

enum class BeMarginDirection { L, T, R, B }

/** The gap a margin type stands for, as a MigLayout gap. */
fun marginTypeToString(type: BeMarginType, direction: BeMarginDirection): String = when (type) {
  BeMarginType.None -> "0"
  BeMarginType.Small -> "2"
  BeMarginType.Default -> "5"
  BeMarginType.Large -> "10"
}

/** Keeps the view's enabled state, visibility and tooltip as the model says while the lifetime lives. */
fun BeControl.bindDefaultProperties(lifetime: Lifetime, component: JComponent) {
  enabled.advise(lifetime) { component.isEnabled = it }
  visible.advise(lifetime) { component.isVisible = it == ControlVisibility.Visible }
  tooltip.advise(lifetime) { component.toolTipText = it }
}

/** The Swing name of a control's view: its kind and its id. */
fun generateName(control: BeControl): String = control.javaClass.simpleName + "#" + control.rdid

/** The key of the label's mnemonic: the character at its shortcut index. */
fun BeAbstractText.getLabelShortcut(): Int {
  val char = text.getOrNull(shortcutIndex.value) ?: return 0
  return KeyEvent.getExtendedKeyCodeForChar(char.code)
}

fun getLabelText(text: BeAbstractText): String = text.text

/** Whether the focus is inside the panel, in its window. */
fun JComponent.isFocusedInWindow(): Boolean {
  val owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner ?: return false
  return owner === this || SwingUtilities.isDescendingFrom(owner, this)
}

object BeComponents {
  /** A grid panel: one growing column, and a column after it when [hasTrailingColumn] says so. */
  fun getNewGridInstance(hasTrailingColumn: () -> Boolean = { false }): JPanel =
    BeControlsAccessibleJPanel(MigLayout("insets 0", if (hasTrailingColumn()) "[grow][]" else "[grow]"))
}
