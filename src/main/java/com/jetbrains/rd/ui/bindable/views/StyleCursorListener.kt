/*
 * Applies a cursor modifier to a Swing component, converting the modifier's cursor and setting it
 * on every invocation.
 */
package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.BeCursorModifier
import com.jetbrains.rdclient.ui.bindableUi.views.utils.toCursor
import javax.swing.JComponent

internal class StyleCursorListener(private val initialContent: JComponent) : (BeCursorModifier) -> Unit {
    override fun invoke(it: BeCursorModifier) {
        initialContent.cursor = it.cursor.toCursor()
    }
}
