package com.jetbrains.rdserver.ui

import com.intellij.ui.ColorPickerListener
import com.intellij.util.concurrency.FutureResult
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.platform.colors.toColor

import java.awt.Color

internal class RemoteColorChooserServiceShowDialog2(
    private val listeners: kotlin.collections.List<ColorPickerListener>,
    private val result: FutureResult<Color>
) : Function1<AbstractColor?, Unit> {

    override fun invoke(rgbaColor: AbstractColor?) {
        val flags = BackendClientComponentHost.controlFlags()
        val color = if (flags == null && rgbaColor != null) rgbaColor.toColor() else null
        listeners.forEach {
            it.closed(color)
            // With the host flags set, only the first listener is told, and the result is completed with it
            if (flags != null) {
                result.set(color)
                return
            }
        }
        result.set(color)
    }
}
