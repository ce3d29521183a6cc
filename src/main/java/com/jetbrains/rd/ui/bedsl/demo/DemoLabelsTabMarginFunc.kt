/*
 * When the Boolean is true, returns the control passed through withMargin with a Checkbox margin;
 * when false, returns it unchanged.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeMarginType
import com.jetbrains.rd.ui.bedsl.dsl.withMargin

private object DemoLabelsTabMarginFunc : (BeControl, Boolean) -> BeControl {
  override fun invoke(c: BeControl, self: Boolean) =
    if (!self) c else c.withMargin { margin(BeMarginType.Checkbox) }
}
