/*
 * Lays out one list element as a horizontal grid: a Fill-sized column with that element's action,
 * and, for one list position only, a trailing column.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.rd.ui.bedsl.dsl.HorizontalGridBuilder

internal class DemoButtonsTabItemGrid(private val tab: DemoButtonsTab, private val e: DemoTestElement) : (HorizontalGridBuilder) -> Unit {
    override fun invoke(horizontalGrid: HorizontalGridBuilder) {
        horizontalGrid.column(BeSizingType.Fill) {
            DemoButtonsTabItemGridAction(e)()
        }
        // The extra column is only added for the element at index 1
        if (tab.model.multiSelectionTableElements.indexOf(e) != 1) return
        horizontalGrid.column {
            DemoButtonsTabItemGridEmpty()
        }
    }

}
