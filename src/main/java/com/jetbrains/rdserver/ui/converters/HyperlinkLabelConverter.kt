package com.jetbrains.rdserver.ui.converters

import com.intellij.ui.HyperlinkLabel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.rd.util.lifetime.Lifetime

/** A hyperlink label as a link: a click on the client clicks the label, placed where the client shows it. */
class HyperlinkLabelConverter : RdConverter<HyperlinkLabel> {
  override fun convert(component: HyperlinkLabel, trackOptions: TrackOptions, lifetime: Lifetime): BeControl =
    BeLink(component.text, null).apply { click.advise(lifetime, HyperlinkLabelConverterConvertLambda1(component, clientBounds)) }
}
