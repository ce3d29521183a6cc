/*
 * Wraps a Swing component in an IntelliJ AbstractPopup whose behaviour is taken from the settings
 * of a PopupViewControlImpl model. All configuration happens in one init call during construction.
 * That call passes the project, the content with its first focusable child, the model's focus,
 * move, resize, modality and cancel flags, the title text, the control's keyboard actions and a
 * left-title toolbar view created for the control's lifetime. The cancel callback writes CANCEL
 * back into model.result, so the control observes the outcome through its model.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.ui.popup.ActiveIcon
import com.intellij.openapi.util.Computable
import com.intellij.ui.popup.AbstractPopup
import com.intellij.util.ui.EmptyIcon
import com.jetbrains.ide.model.uiautomation.DialogLayoutPersistenceMode
import com.jetbrains.ide.model.uiautomation.DialogModality
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.ui.bedsl.dsl.text
import com.jetbrains.rd.util.reactive.valueOrDefault

import java.util.LinkedHashSet

import javax.swing.JComponent

/**
 * The constructor is internal, so only code in the same module can create this popup; content
 * becomes the popup body.
 */
class PopupViewControlImplLoadPopup internal constructor(content: JComponent, control: PopupViewControlImpl) : AbstractPopup() {
    init {
        // The model values are read once here, so later changes to the model settings do not reach
        // this popup through these arguments.
        super.init(
                getProject(),
                content,
                content.findFirstFocusableControl(),
                control.model.settings.isFocused,
                control.model.focusable.valueOrDefault(false),
                control.model.settings.isMovable,
                null,
                control.model.settings.isResizable,
                control.model.title?.text,
                // Any close other than an explicit CLOSE result is reported as CANCEL and vetoed
                Computable {
                    when (control.model.result.valueOrNull) {
                        // Only CLOSE makes the callback return true; a repeated call after CANCEL
                        // has been stored still returns false, because CANCEL is not CLOSE.
                        DialogResult.CLOSE -> true
                        else -> false.also { control.model.result.set(DialogResult.CANCEL) }
                    }
                },
                control.model.settings.cancelOnClickOutside,
                LinkedHashSet(),
                control.model.settings.layoutPersistenceMode == DialogLayoutPersistenceMode.SIZE_AND_POSITION,
                LoadPopupActiveComponent(control),
                null,
                null,
                control.model.settings.cancelOnOtherWindowOpen,
                ActiveIcon(EmptyIcon.ICON_0),
                control.model.settings.cancelKeyEnabled,
                control.model.settings.ignoreHeaderSizeInPositioning,
                true,
                null,
                0.0f,
                null,
                true,
                control.model.settings.modality == DialogModality.MODAL,
                arrayOf(),
                control.model.settings.adText,
                2,
                false,
                control.myKeyboardActions,
                control.model.leftTitleToolbar.getView(control.lifetime, control.project),
                null,
                false,
                true,
                true,
                null,
                control.model.settings.cancelOnWindowDeactivation,
                null)
    }
}
