/*
 * Runs when the remote color popup ends: it notifies the optional close listener, then removes
 * this session from the model's chooser sessions.
 */
package com.jetbrains.rdserver.ui

import com.intellij.ui.picker.ColorPickerPopupCloseListener
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.ide.model.ColorChooserModel
import com.jetbrains.rd.ide.model.ColorChooserSession

internal class RemoteColorChooserServiceShowPopupInternal12(
    private val popupCloseListener: ColorPickerPopupCloseListener?,
    private val model: ColorChooserModel,
    private val session: ColorChooserSession
) : Function1<AbstractColor?, Unit> {

    override fun invoke(color: AbstractColor?) {
        // When control flags are present, the close listener is skipped, but the session is still
        // removed below.
        if (BackendClientComponentHost.controlFlags() == null)
            popupCloseListener?.onPopupClosed()
        model.colorChooserSessions.remove(session)
    }
}
