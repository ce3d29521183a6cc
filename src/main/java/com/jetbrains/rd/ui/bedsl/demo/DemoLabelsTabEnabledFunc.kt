/*
 * Writes the Boolean into the control's enabled property and returns that same control.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl

private object DemoLabelsTabEnabledFunc : (BeControl, Boolean) -> BeControl {
  override fun invoke(c: BeControl, e: Boolean) = c.apply { enabled.set(e) }
}
