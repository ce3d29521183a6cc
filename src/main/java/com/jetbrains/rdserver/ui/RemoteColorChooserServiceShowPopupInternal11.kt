/*
 * Forwards each remote color update to a single color listener: converted when no control flags
 * are set and the color is non-null, and null otherwise.
 */
package com.jetbrains.rdserver.ui

import com.intellij.ui.picker.ColorListener
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.platform.colors.toColor

internal class RemoteColorChooserServiceShowPopupInternal11(private val colorListener: ColorListener) :
    Function1<AbstractColor?, Unit> {

    override fun invoke(rgbaColor: AbstractColor?) {
        val flags = BackendClientComponentHost.controlFlags()
        colorListener.colorChanged(if (flags == null && rgbaColor != null) rgbaColor.toColor() else null, null)
    }
}
