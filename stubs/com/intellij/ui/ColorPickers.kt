// Stand-in for the host platform: com.intellij.ui (the colour picker's listeners).
package com.intellij.ui

import java.awt.Color

/** Hears the colour picked in a colour dialog, and the dialog close with the colour it ended with. */
interface ColorPickerListener {
  fun colorChanged(color: Color?)
  fun closed(color: Color?)
}
