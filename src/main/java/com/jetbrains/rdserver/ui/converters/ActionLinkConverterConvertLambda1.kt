/*
 * When invoked, replays a click on the action link by passing the link, optional screen bounds and
 * a doClick lambda to the host's withScreenBounds.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.ui.components.ActionLink
import com.jetbrains.rd.ide.model.RectangleModel
import com.jetbrains.rd.platform.codeWithMe.toolWindow.fromModel
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rdserver.ui.BackendClientComponentHost

internal class ActionLinkConverterConvertLambda1(
    private val component: ActionLink,
    private val clientBounds: IProperty<RectangleModel?>
) : Function1<Unit, Unit> {

    override fun invoke(it: Unit) {
        val flags = TrackOptions.optionFlags()
        // Client bounds are only used when the option flags are present
        BackendClientComponentHost.getInstance().withScreenBounds(
            component, if (flags == null) null else clientBounds.value?.fromModel(),
            { component.doClick() }
        )
    }
}
