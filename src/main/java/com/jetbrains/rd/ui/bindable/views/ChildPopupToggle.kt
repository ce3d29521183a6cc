/*
 * Toggles a boolean state and cancels the shared child popup when the incoming value is false.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.ui.popup.JBPopup
import com.jetbrains.rd.ui.bedsl.extensions.UpdateFlag
import com.jetbrains.rd.ui.bedsl.extensions.ignoreOnReentrancy
import kotlin.jvm.internal.Ref

internal class ChildPopupToggle(val reentrancyCookie: UpdateFlag, val childPopup: Ref.ObjectRef<JBPopup?>): (Boolean) -> Boolean {
  override fun invoke(flag: Boolean): Boolean {
    // The cancel is handed to ignoreOnReentrancy with the cookie and acts only when flag is false.
    ignoreOnReentrancy(reentrancyCookie, ChildPopupCancel(flag, childPopup))
    // For example, false cancels the popup and returns true.
    return !flag
  }
}
