/*
 * When the Boolean is true, returns the control passed through withOpacity(1f); when false,
 * returns it unchanged.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.withOpacity

private object DemoLabelsTabOpacityFunc : (BeControl, Boolean) -> BeControl {
  override fun invoke(c: BeControl, self: Boolean) =
    if (!self) c else c.withOpacity(1f)
}
