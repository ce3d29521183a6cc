package com.jetbrains.rdserver.ui.converters

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeTextBoxSettings
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.ide.model.uiautomation.UpdateSourceTrigger
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import java.awt.Container
import javax.swing.AbstractButton
import javax.swing.JLabel
import javax.swing.text.JTextComponent

/** Converts one kind of host component into the model a client shows it with. */
interface RdConverter<T> {
  fun convert(component: T, trackOptions: TrackOptions, lifetime: Lifetime): BeControl
}

private const val CONVERTER_EP = "com.jetbrains.rdserver.ui.converters.RdConverter"

/** The converter that plugin.xml registers for the nearest class of [component], if any. */
@Suppress("UNCHECKED_CAST")
private fun converterFor(component: Component): RdConverter<Component>? {
  val registered = PluginXml.extensions(CONVERTER_EP)
  return generateSequence<Class<*>>(component.javaClass) { it.superclass }
    .firstNotNullOfOrNull { cls -> registered.firstOrNull { it.getAttribute("component") == cls.name } }
    ?.let { PluginXml.instantiate(PluginXml.loadClass(it.getAttribute("implementation"))) as RdConverter<Component> }
}

/**
 * The model a client shows this component with: the registered converter's, or for plain Swing components a label,
 * a button that clicks the component, a text box that edits it, or a vertical grid of a container's visible children.
 */
fun Component.toBeModel(trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
  converterFor(this)?.let { return it.convert(this, trackOptions, lifetime) }
  return when (this) {
    is JLabel -> BeLabel(text ?: "")
    is AbstractButton -> BeButton(text ?: "").also { button -> button.click.advise(lifetime) { doClick() } }
    is JTextComponent -> BeTextBox(BeTextBoxSettings(UpdateSourceTrigger.TextChanged)).also { box ->
      box.text.set(text)
      if (trackOptions.modelChangeTrack) box.text.change.advise(lifetime) { if (it != text) text = it }
    }
    is Container -> BeGrid(GridOrientation.Vertical).also { grid ->
      grid.items.set(components.filter { it.isVisible }.map { BeGridElement(it.toBeModel(trackOptions, lifetime)) })
    }
    else -> BeLabel("").also { logger<TrackOptions>().debug("no conversion for ${this.javaClass.name}") }
  }
}

/** The model of this component, which follows it for as long as it lives. */
fun Component.toBeModel(trackOptions: TrackOptions): BeControl = toBeModel(trackOptions, Lifetime.Eternal)
