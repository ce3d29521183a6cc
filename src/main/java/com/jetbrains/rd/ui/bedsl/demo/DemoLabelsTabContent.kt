/*
 * Builds the labels tab control: a vertical grid whose rows DemoLabelsTabContentGrid adds, passed
 * through withColor with light gray.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.ui.bedsl.dsl.withColor
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Color

internal class DemoLabelsTabContent(
	private val lifetime: Lifetime, private val tab: DemoLabelsTab
) : (() -> BeControl) {
	override fun invoke(): BeControl {
		val grid = DemoLabelsTabContentGrid(lifetime, tab)
		// The builder receiver is handed to the grid object, which adds the rows to it.
		val verticalGrid = verticalGrid { grid(this) }
		return verticalGrid.withColor(Color.lightGray)
	}
}
