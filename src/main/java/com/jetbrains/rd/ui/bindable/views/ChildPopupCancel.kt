/*
 * Cancels the popup held in a shared reference unless the flag is true.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.ui.popup.JBPopup
import kotlin.jvm.internal.Ref

internal class ChildPopupCancel(val flag: Boolean, val childPopup: Ref.ObjectRef<JBPopup?>): () -> Unit {
  override fun invoke() {
    if(flag) return
    // An empty reference means there is nothing to cancel.
    childPopup.element?.cancel()
  }
}
