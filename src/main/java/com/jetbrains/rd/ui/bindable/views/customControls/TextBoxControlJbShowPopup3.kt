/*
 * Popup listener that, once the popup closes, clears the text box's current-popup reference and
 * marks no popup as shown.
 */
package com.jetbrains.rd.ui.bindable.views.customControls

private class TextBoxControlJbShowPopup3(
  val textBox: TextBoxControlJb
) : com.intellij.openapi.ui.popup.JBPopupListener {

  override fun onClosed(event: com.intellij.openapi.ui.popup.LightweightWindowEvent): Unit {
        this.textBox.myCurrentPopup = null
        this.textBox.myPopupIsShown = false
      }
}
