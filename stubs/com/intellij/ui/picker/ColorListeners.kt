// Stand-in for the host platform: com.intellij.ui.picker (the colour picker popup's listeners).
package com.intellij.ui.picker

import java.awt.Color

fun interface ColorListener {
  fun colorChanged(color: Color?, source: Any?)
}

fun interface ColorPickerPopupCloseListener {
  fun onPopupClosed()
}
