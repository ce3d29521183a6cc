// Stand-in for the host platform: com.intellij.ui (the colour chooser service).
package com.intellij.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.picker.ColorListener
import com.intellij.ui.picker.ColorPickerPopupCloseListener
import java.awt.Color
import java.awt.Component

/** Chooses a colour in a dialog, or in a popup beside a point; the host asks the current client's service. */
abstract class ColorChooserService {
  /** The colour chosen, or none; [listeners] hear each colour picked and the close. */
  abstract fun showDialog(project: Project?, parent: Component?, caption: String?, preselectedColor: Color?, enableOpacity: Boolean,
                          listeners: List<ColorPickerListener>, opacityInPercent: Boolean): Color?

  abstract fun showPopup(project: Project?, currentColor: Color?, listener: ColorListener, location: RelativePoint?, showAlpha: Boolean,
                         popupCloseListener: ColorPickerPopupCloseListener?)

  companion object {
    @JvmStatic fun getInstance(): ColorChooserService = ApplicationManager.getApplication().getService(ColorChooserService::class.java)
  }
}
