/*
 * Fills one horizontal grid with two columns, GatewayFirstColumn content then the gateway button,
 * both built from the caller's lifetime and tab.
 */
package com.jetbrains.rdserver.unattendedHost.customization.controlCenter

import com.jetbrains.rd.ui.bedsl.dsl.HorizontalGridBuilder
import com.jetbrains.rd.util.lifetime.Lifetime

internal class GatewayGridBuilder(private val lifetime: Lifetime, private val tab: SettingsGatewayTab) :
    (HorizontalGridBuilder) -> Unit {
    override fun invoke(gridBuilder: HorizontalGridBuilder) {
        gridBuilder.column { GatewayFirstColumn(lifetime, tab)() }
        gridBuilder.column { GatewayButtonControl(lifetime, tab)() }
    }
}
