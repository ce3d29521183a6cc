/*
 * Wraps a Swing layer in a platform popup whose options come from the receiver's model settings.
 * All configuration happens in one base-class init call made during construction.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.ui.popup.ActiveIcon
import com.intellij.ui.popup.AbstractPopup
import com.intellij.util.ui.EmptyIcon
import com.jetbrains.ide.model.uiautomation.DialogLayoutPersistenceMode
import com.jetbrains.ide.model.uiautomation.DialogModality
import com.jetbrains.rd.ui.bedsl.dsl.text

import javax.swing.JComponent
import javax.swing.JLayer

/**
 * Neither constructor argument is kept; both are read only while the popup is being built.
 */
internal class LoadPopupPopup(
  content: JLayer<JComponent>,
  receiver: ReflectedPopupViewControlImpl,
) : AbstractPopup() {

  init {
    // Arguments are positional, so their order must match the base init signature. An empty
    // control id becomes null. Layout persistence is true only for SIZE_AND_POSITION, and modality
    // is true only for MODAL. Initial focus goes to the content's first focusable control.
    init(
      project,
      content,
      content.findFirstFocusableControl(),
      false,
      false,
      receiver.model.settings.isMovable,
      receiver.model.controlId.value.takeIf { it.isNotEmpty() },
      receiver.model.settings.isResizable,
      receiver.model.title?.text,
      { true },
      true,
      mutableSetOf(),
      receiver.model.settings.layoutPersistenceMode == DialogLayoutPersistenceMode.SIZE_AND_POSITION,
      null,
      null,
      null,
      false,
      ActiveIcon(EmptyIcon.ICON_0),
      false,
      receiver.model.settings.ignoreHeaderSizeInPositioning,
      true,
      null, 0f, null,
      true,
      receiver.model.settings.modality == DialogModality.MODAL,
      arrayOf(),
      receiver.model.settings.adText,
      2,
      false,
      receiver.myKeyboardActions,
      null,
      null,
      false,
      true,
      true,
      null,
      false,
      null
    )
  }

}
