// Stand-in for the thin-client host: com.jetbrains.rdclient.ui.bindableUi.views.utils.
package com.jetbrains.rdclient.ui.bindableUi.views.utils

import com.jetbrains.ide.model.uiautomation.BeBorder
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithEditableText
import com.jetbrains.ide.model.uiautomation.BeCursor
import com.jetbrains.ide.model.uiautomation.BeEmptyBorder
import java.awt.Cursor
import javax.swing.BorderFactory
import javax.swing.border.Border

/** Whether the control's view draws a focus border of its own: the editable text controls do. */
fun contentHasFocusBorder(control: BeControl): Boolean = control is BeControlWithEditableText

fun BeBorder.toSwingBorder(): Border = when (this) {
  is BeEmptyBorder -> BorderFactory.createEmptyBorder()
  else -> BorderFactory.createEtchedBorder()
}

fun BeCursor.toCursor(): Cursor = when (this) {
  BeCursor.DEFAULT -> Cursor.getDefaultCursor()
  BeCursor.HAND -> Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
  BeCursor.TEXT -> Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR)
}
