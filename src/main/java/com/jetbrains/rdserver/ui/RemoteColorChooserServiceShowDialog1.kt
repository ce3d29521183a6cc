/*
 * Callback for remote color-chooser updates that converts the incoming color and reports it to the
 * listeners through colorChanged.
 */
package com.jetbrains.rdserver.ui

import com.intellij.ui.ColorPickerListener
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.platform.colors.toColor

internal class RemoteColorChooserServiceShowDialog1(private val listeners: kotlin.collections.List<ColorPickerListener>) :
    Function1<AbstractColor?, Unit> {

    override fun invoke(rgbaColor: AbstractColor?) {
        val flags = BackendClientComponentHost.controlFlags()
        // A color is converted only when no control flags are set and the input is non-null;
        // otherwise each notified listener receives null.
        val color = if (flags == null && rgbaColor != null) rgbaColor.toColor() else null
        listeners.forEach {
            it.colorChanged(color)
            // Only the first listener is notified when the host flags are set
            if (flags != null)
                return
        }
    }
}
