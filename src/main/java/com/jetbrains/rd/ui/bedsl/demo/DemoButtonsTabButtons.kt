/*
 * Fills a horizontal grid with two columns in order: a Fill-sized column for
 * DemoButtonsTabFillButton, then a default-sized column for DemoButtonsTabLabel.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.rd.ui.bedsl.dsl.HorizontalGridBuilder

internal object DemoButtonsTabButtons : (HorizontalGridBuilder) -> Unit {
    override fun invoke(horizontalGrid: HorizontalGridBuilder) {
        horizontalGrid.column(BeSizingType.Fill) {
            DemoButtonsTabFillButton()
        }
        horizontalGrid.column {
            DemoButtonsTabLabel()
        }
    }
}
