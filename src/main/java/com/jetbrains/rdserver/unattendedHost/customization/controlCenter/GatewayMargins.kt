/*
 * Supplies a uniform margin of 25 on all four sides as a singleton margins callback.
 */
package com.jetbrains.rdserver.unattendedHost.customization.controlCenter

import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder

internal object GatewayMargins : (BeMarginsBuilder) -> BeMargin {
    override fun invoke(marginsBuilder: BeMarginsBuilder): BeMargin = marginsBuilder.margin(25, 25, 25, 25)
}
