package com.jetbrains.rd.ui

import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import java.awt.Dimension
import java.awt.GridLayout
import javax.swing.JComponent

/** Wraps a component so that its preferred and maximum sizes stay within [maxDimension], when there is one. */
class MaximumAndPreferredSizeLimitedComponentWrapper(component: JComponent, private val maxDimension: Dimension?) :
  BeControlsAccessibleJPanel(GridLayout(1, 1)) {
  init {
    add(component)
    isOpaque = false
  }

  override fun getPreferredSize(): Dimension = limit(super.getPreferredSize())
  override fun getMaximumSize(): Dimension = limit(super.getMaximumSize())

  private fun limit(size: Dimension): Dimension =
    maxDimension?.let { Dimension(minOf(size.width, it.width), minOf(size.height, it.height)) } ?: size
}
