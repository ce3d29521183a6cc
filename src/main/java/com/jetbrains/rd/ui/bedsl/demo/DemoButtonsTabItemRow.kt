/*
 * Turns each list element into a row control: each call builds a fresh horizontal grid and lets
 * DemoButtonsTabItemGrid fill it for that element and the shared tab.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.ListNodeProperties
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.util.lifetime.Lifetime

internal class DemoButtonsTabItemRow(private val tab: DemoButtonsTab) : (Lifetime, DemoTestElement, ListNodeProperties) -> BeControl {
    override fun invoke(lifetime: Lifetime, element: DemoTestElement, listNodeProperties: ListNodeProperties): BeControl
        = horizontalGrid { DemoButtonsTabItemGrid(tab, element)(this) } as BeControl

}
