/*
 * Builds a new label control on every call, from the fixed text held in a private field.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.label

@Suppress("unused")
private object ReloadContentGridLabel : () -> BeControl {
  private val text = ""

  override fun invoke() : BeControl {
    return label(text)
  }
}
