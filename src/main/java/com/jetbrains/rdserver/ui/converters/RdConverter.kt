package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.util.ClassExtension
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeSize
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeSpanColumn
import com.jetbrains.ide.model.uiautomation.BeSpanColumnElement
import com.jetbrains.ide.model.uiautomation.BeSpanGrid
import com.jetbrains.ide.model.uiautomation.BeSpanRowElement
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeTextBoxSettings
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.ide.model.uiautomation.UpdateSourceTrigger
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import java.awt.Container
import java.awt.GridBagLayout
import javax.swing.AbstractButton
import javax.swing.JLabel
import javax.swing.text.JTextComponent

/** Converts one kind of host component into the model a client shows it with. */
interface RdConverter<T> {
  fun convert(component: T, trackOptions: TrackOptions, lifetime: Lifetime): BeControl
}

/** The converters that plugin.xml registers by the class of component they convert; a class takes its nearest superclass's. */
private val converters = ClassExtension<RdConverter<Component>>("com.jetbrains.rdserver.ui.converters.RdConverter")

/**
 * The model a client shows this component with: the registered converter's, or for plain Swing components a label,
 * a button that clicks the component, a text box that edits it, a grid-bag container's rows and cells, or a vertical grid
 * of another container's visible children.
 */
fun Component.toBeModel(trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
  converters.forClass(javaClass)?.let { return it.convert(this, trackOptions, lifetime) }
  return when (this) {
    is JLabel -> BeLabel(text ?: "")
    is AbstractButton -> BeButton(text ?: "").also { button -> button.click.advise(lifetime) { doClick() } }
    is JTextComponent -> BeTextBox(BeTextBoxSettings(UpdateSourceTrigger.TextChanged)).also { box ->
      box.text.set(text)
      if (trackOptions.modelChangeTrack) box.text.change.advise(lifetime) { if (it != text) text = it }
    }
    is Container -> (layout as? GridBagLayout)?.let { gridBagModel(it, trackOptions, lifetime) }
                    ?: BeGrid(GridOrientation.Vertical).also { grid ->
                      grid.items.set(components.filter { it.isVisible }.map { BeGridElement(it.toBeModel(trackOptions, lifetime)) })
                    }
    else -> BeLabel("").also { logger<TrackOptions>().debug("no conversion for ${this.javaClass.name}") }
  }
}

/** A grid-bag container's rows of cells, in columns that fill the width left where their components have weight. */
private fun Container.gridBagModel(layout: GridBagLayout, trackOptions: TrackOptions, lifetime: Lifetime): BeSpanGrid {
  val converter = GridBagLayoutConverter(components.toList(), layout)
  val columns = (0 until converter.columnCount).map {
    BeSpanColumn(BeSize(if (converter.getColumnWeight(it) > 0) BeSizingType.Fill else BeSizingType.Fit))
  }
  return BeSpanGrid(columns).also { grid ->
    grid.items.set(converter.grid.map { cells ->
      BeSpanRowElement(BeSize(BeSizingType.Fit)).also { row ->
        row.content.set(cells.map { BeSpanColumnElement(BeGridElement(it?.toBeModel(trackOptions, lifetime) ?: BeLabel(""))) })
      }
    })
  }
}

/** The model of this component, which follows it for as long as it lives. */
fun Component.toBeModel(trackOptions: TrackOptions): BeControl = toBeModel(trackOptions, Lifetime.Eternal)
