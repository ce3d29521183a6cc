package com.jetbrains.rdserver.ui.converters.utils

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.ui.bedsl.extensions.putExtended
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.RdConverter
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import javax.swing.JList

/**
 * Converts a list into a tree grid, in a grid that it fills: a line for each row, showing what the list's renderer draws for
 * it and keeping the row's value under [LIST_ROW_DATA]; the line the client selects is selected in the list.
 */
class TreeGridConverterUtil : RdConverter<JList<Any?>> {
  override fun convert(component: JList<Any?>, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    val grid = BeTreeGrid()
    val model = component.model
    for (index in 0 until model.size) {
      val value = model.getElementAt(index)
      val line = BeTreeGridLine()
      val cell = component.cellRenderer.getListCellRendererComponent(component, value, index, false, false)
      line.cells.add(cell.toBeModel(trackOptions, lifetime))
      value?.let { line.putExtended(LIST_ROW_DATA, it) }
      line.isSelected.set(component.isSelectedIndex(index))
      line.isSelected.advise(lifetime) { if (it && !component.isSelectedIndex(index)) component.selectedIndex = index }
      grid.fakeRoot.children.add(line)
    }
    return verticalGrid { row(BeSizingType.Fill) { grid } }
  }

  companion object {
    /** The key of a line's row value. */
    const val LIST_ROW_DATA = "listRowData"
  }
}
