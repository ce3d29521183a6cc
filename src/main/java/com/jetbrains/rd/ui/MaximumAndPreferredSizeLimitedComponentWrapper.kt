/*
 * Wraps a Swing component in a single-cell GridLayout panel whose size reporting replaces or
 * limits the component's own. The panel is returned in the component's place, so the caller adds
 * the panel, not the component, to its layout. The fill helpers also copy the panel's resized
 * width into the component's maximumSize, so later layouts see that limit.
 */
package com.jetbrains.rd.ui

import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import java.awt.Dimension
import java.awt.GridLayout
import javax.swing.JComponent
import kotlin.math.max
import kotlin.math.min

fun JComponent.withSensibleMaxAndPreferredSizes(maxDimension: Dimension? = null): JComponent = MaximumAndPreferredSizeLimitedComponentWrapper(this, maxDimension)

fun JComponent.withOverriddenPreferredWidth(width: Int): JComponent {
  // captured under its own name so the panel's own width property does not shadow it
  val preferredWidth = width
  val panel = object : BeControlsAccessibleJPanel(GridLayout(1, 1)) {
    // Only the width is fixed; the height still follows what the grid layout computes from the
    // child.
    override fun getPreferredSize(): Dimension = Dimension(preferredWidth, super.getPreferredSize().height)
  }
  panel.add(this)
  return panel
}

fun JComponent.withOverriddenPreferredSize(width: Int, height: Int, getPreferred: (width: Int, height: Int) -> Int): JComponent {
  // captured under their own names so the panel's own size properties do not shadow them
  val overriddenWidth = width
  val overriddenHeight = height
  val panel = object : BeControlsAccessibleJPanel(GridLayout(1, 1)) {
    override fun getPreferredSize(): Dimension {
      val size = super.getPreferredSize()
      // getPreferred merges the override with the computed value on each axis; if it returns the
      // larger one, an override width of 200 against a computed 150 gives 200.
      return Dimension(getPreferred(overriddenWidth, size.width), getPreferred(overriddenHeight, size.height))
    }
  }
  panel.add(this)
  return panel
}

fun JComponent.fillWidthButDoNotOverflow(opaque: Boolean = true): JComponent {
  val containingPanel = object : BeControlsAccessibleJPanel(GridLayout(1, 1, 0, 0)) {
    override fun resize(width: Int, height: Int) {
      super.resize(width, height)
      // The limit is set on the original component, not on the wrapper added below, each time this
      // panel's resize runs.
      this@fillWidthButDoNotOverflow.maximumSize = Dimension(width, height)
    }
  }.apply {
    isOpaque = opaque
  }
  containingPanel.add(withSensibleMaxAndPreferredSizes().apply {
    isOpaque = opaque
  })

  return containingPanel
}

fun JComponent.fillWidthWithWrapping(opaque: Boolean = true): JComponent {
  val containingPanel = object: BeControlsAccessibleJPanel(GridLayout(1, 1, 0, 0)) {
    override fun resize(width: Int, height: Int) {
      super.resize(width, height)
      // Width follows the panel while the height limit is effectively removed, so only the width
      // is constrained.
      this@fillWidthWithWrapping.maximumSize = Dimension(width, 9999999)
    }

    /**
     * Preferred width is clamped to the parent's maximum width; returns
     * `#minWidth, preferredSize.height` when there is no parent or its `maximumSize` width is `0`
     */
    override fun getPreferredSize(): Dimension {
      val preferredSize = super.getPreferredSize()
      return parent?.maximumSize?.let {
        // Example: minimum 50, preferred 300 and a parent maximum of 200 give 200; a preferred
        // width of 30 gives 50.
        if (it.width == 0) null else
          Dimension(
            min(max(minimumSize.width, preferredSize.width), parent.maximumSize.width),
            preferredSize.height
          )
      } ?: Dimension(minimumSize.width, preferredSize.height)
    }
  }.apply {
    isOpaque = opaque
  }

  containingPanel.add(withSensibleMaxAndPreferredSizes().apply {
    isOpaque = opaque
  })
  return containingPanel
}
