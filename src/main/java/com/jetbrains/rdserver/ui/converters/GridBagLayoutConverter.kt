/*
 * Builds a row-major grid of the visible JComponents under a GridBagLayout, placed by each one's
 * gridx/gridy, so rows, columns and column weights can be read with their constraints. The grid is
 * filled once in init, in list order; empty cells stay null and rows may differ in length.
 */
package com.jetbrains.rdserver.ui.converters

import java.awt.Component
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JComponent

class GridBagLayoutConverter(components: List<Component>, private val layout: GridBagLayout) {

    val grid: MutableList<MutableList<JComponent?>> = ArrayList()

    val columnCount: Int
        get() = grid.map { it.size }.maxOrNull() ?: 0

    fun getRowCount(): Int = grid.size

    fun getRow(row: Int): List<Pair<JComponent, GridBagConstraints>> =
        grid[row].filterNotNull().map { it to layout.getConstraints(it) }

    fun getColumn(column: Int): List<Pair<JComponent, GridBagConstraints>> =
        grid.mapNotNull { it.getOrNull(column) }.map { it to layout.getConstraints(it) }

    /**
     * Returns the smallest weightx in the column, so weights 0.0 and 1.0 give 0.0; an empty column
     * gives 1.0.
     */
    fun getColumnWeight(column: Int): Double {
        return grid.mapNotNull { it.getOrNull(column) }.map {
            layout.getConstraints(it).weightx
        }.minOrNull() ?: 1.0
    }

    /**
     * Negative coordinates clamp to 0, missing rows and cells are padded with nulls, and a later
     * component in the same cell replaces the earlier one.
     */
    private fun storeComponent(x: Int, y: Int, component: JComponent) {
        val col = if (x < 0) 0 else x
        val row = if (y < 0) 0 else y

        while (grid.size <= row) {
            grid.add(ArrayList())
        }
        val list = grid[row]
        while (list.size <= col) {
            list.add(null)
        }
        list[col] = component
    }

    init {
        var previousCol = -1
        var previousRow = -1
        for (component in components.filter { it.isVisible }) {
            if (component !is JComponent) continue
            val constraints = layout.getConstraints(component)
            var col = constraints.gridx
            var row = constraints.gridy
            // Relative (negative) positions follow the previously placed component: in its row, or below it when the column is given
            if (col < 0) {
                col = previousCol + 1
            }
            if (row < 0) {
                // After a component at (2,0), gridx=-1 and gridy=-1 give (3,0), while gridx=1 and
                // gridy=-1 give (1,1).
                row = if (constraints.gridx < 0) maxOf(previousRow, 0) else previousRow + 1
            }
            storeComponent(col, row, component)
            previousCol = col
            previousRow = row
        }
    }
}
