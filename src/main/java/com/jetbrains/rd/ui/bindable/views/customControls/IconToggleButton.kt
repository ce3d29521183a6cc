/*
 * A label that works as a toggle button: each mouse press flips the reactive isChecked flag, which
 * starts false.
 */
package com.jetbrains.rd.ui.bindable.views.customControls

import com.intellij.ui.components.JBLabel
import com.jetbrains.rd.util.reactive.Property
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

class IconToggleButton() : JBLabel() {

  val isChecked: Property<Boolean> = Property(false)

  init {
    this.addMouseListener(object: MouseAdapter() {
      override fun mousePressed(e: MouseEvent?) {
        // Toggles on press rather than on click, so a release is not needed.
        this@IconToggleButton.isChecked.value = !this@IconToggleButton.isChecked.value
      }
    })
  }
}
