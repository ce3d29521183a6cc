/*
 * Fills the tab's vertical grid with two rows: first DemoButtonsTabEmptyRow at default size, then
 * a Fill-sized row holding the element list.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.rd.ui.bedsl.dsl.VerticalGridBuilder
import com.jetbrains.rd.util.lifetime.Lifetime

internal class DemoButtonsTabRows(private val tab: DemoButtonsTab, private val lifetime: Lifetime) : (VerticalGridBuilder) -> Unit {
    override fun invoke(verticalGrid: VerticalGridBuilder) {
        verticalGrid.row {
            DemoButtonsTabEmptyRow()
        }
        verticalGrid.row(BeSizingType.Fill) {
            // The tab and lifetime given to the constructor pass straight to the list.
            DemoButtonsTabRowList(tab, lifetime)()
        }

    }
}
