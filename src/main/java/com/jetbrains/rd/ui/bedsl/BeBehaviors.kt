package com.jetbrains.rd.ui.bedsl

import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

/** The control wrapped to run [action] when the client's user presses one of the shortcut's keys in it. */
fun BeControl.withCustomShortcut(lifetime: Lifetime, shortcutSet: CustomShortcutSet, handled: Boolean, action: () -> Unit): BeControl {
  val wrapper = this as? BeBehaviorControl ?: BeBehaviorControl(this)
  wrapper.shortcuts.addAll(shortcutSet.keyStrokes)
  wrapper.shortcut.advise(lifetime) { if (it in shortcutSet.keyStrokes) action() }
  return wrapper
}

/** The control wrapped to run [action] when the client's user double-clicks it. */
fun BeControl.withDoubleClick(lifetime: Lifetime, action: () -> Unit): BeControl {
  val wrapper = this as? BeBehaviorControl ?: BeBehaviorControl(this)
  wrapper.doubleClick.advise(lifetime) { action() }
  return wrapper
}
