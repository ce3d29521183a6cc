package com.jetbrains.rd.ui.util

import com.intellij.openapi.actionSystem.ShortcutSet
import java.awt.event.KeyEvent

/** Each keystroke of the set as a client shows it, such as "Ctrl+Alt+L". */
fun ShortcutSet.getStringPresentation(): List<String> = keyStrokes.map { stroke ->
  listOf(KeyEvent.getModifiersExText(stroke.modifiers), KeyEvent.getKeyText(stroke.keyCode)).filter { it.isNotEmpty() }.joinToString("+")
}
