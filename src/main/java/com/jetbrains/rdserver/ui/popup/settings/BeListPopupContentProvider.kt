package com.jetbrains.rdserver.ui.popup.settings

import java.awt.Font
import javax.swing.JComponent

/** The content of a chooser popup: its list, table or tree, with what the chooser's builder was told about it. */
class BeListPopupContentProvider<T>(component: JComponent) : BePopupWithListSettings<T>(component) {
  var font: Font? = null

  var autoselectOnMove: Boolean = true

  /** Asks the popup's settings for what the content needs: the focus, so that the list takes the keys. */
  fun modifySettings(settings: BePopupSettings) {
    settings.requestFocus = requestFocus
  }
}
