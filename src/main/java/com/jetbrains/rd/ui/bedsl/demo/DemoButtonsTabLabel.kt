/*
 * Builds a new label control on each call, used as the buttons row's trailing column.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.label

internal object DemoButtonsTabLabel : () -> BeControl {
    override fun invoke(): BeControl
            = label("")
}
