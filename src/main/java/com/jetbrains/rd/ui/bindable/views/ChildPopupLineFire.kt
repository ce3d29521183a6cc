/*
 * Fires the signal of a tree-grid line control, passing Unit.
 */
package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine

internal object ChildPopupLineFire : (BeControl)->Unit {
  /**
   * Any other control type, or a null signal, fires nothing and yields Unit.
   */
  override fun invoke(control : BeControl ) =
    (control as? BeTreeGridLine)?.signal?.fire(Unit) ?: Unit
}
