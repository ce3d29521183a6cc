package com.jetbrains.rdserver.ui.converters

import com.intellij.ui.components.ActionLink
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.rd.util.lifetime.Lifetime

/** An action link as a link: a click on the client performs the link's action, placed where the client shows it. */
class ActionLinkConverter : RdConverter<ActionLink> {
  override fun convert(component: ActionLink, trackOptions: TrackOptions, lifetime: Lifetime): BeControl =
    BeLink(component.text, null).apply { click.advise(lifetime, ActionLinkConverterConvertLambda1(component, clientBounds)) }
}
