/*
 * Plain mutable settings with defaults. Whenever BackendBeAbstractPopup starts showing, it copies
 * the title, the focus and resize flags and the cancel callback onto its content provider. It also
 * calls the listeners when it shows and when it closes.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.util.Computable
import com.intellij.ui.ActiveComponent
import com.intellij.util.Processor
import java.awt.Component
import java.awt.Dimension
import javax.swing.JComponent

/** How a popup that the host shows on the client of [session] looks and behaves, as its builder was told. */
class BePopupSettings(val session: ClientAppSession) {
  /**
   * Shown as a label; null shows no title.
   */
  var title: String? = null
  var footer: JComponent? = null
  var pinCallback: Processor<in JBPopup>? = null
  var requestFocus: Boolean = false
  var resizable: Boolean = false
  var movable: Boolean = false
  var dimensionServiceKey: String? = null
  var useKeyForXYLocation: Boolean = false
  var rightToolbarComponent: ActiveComponent? = null
  var modal: Boolean = false
  var minimumSize: Dimension? = null
  var cancelKeyEnabled: Boolean = true
  var cancelCallback: Computable<Boolean>? = null
  var cancelOnClickOutside: Boolean = true
  var leftToolbarComponent: Component? = null
  /**
   * Null entries are allowed and are skipped when the listeners are called.
   */
  val popupListeners = mutableListOf<JBPopupListener?>()
  var adText: String? = null
  var cancelOnWindowDeactivation: Boolean = true
  var cancelOnOtherWindowOpen: Boolean = false
}
