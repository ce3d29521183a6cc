// Stand-in for the host platform: com.intellij.ui.popup.PopupFactoryImpl.
package com.intellij.ui.popup

import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.util.Key

object PopupFactoryImpl {
  /** The position in an editor that its popups are anchored at, if it is not the caret's. */
  @JvmField val ANCHOR_POPUP_POSITION = Key<VisualPosition>("popup.anchor.position")
}
