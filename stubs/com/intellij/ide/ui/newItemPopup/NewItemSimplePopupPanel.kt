// Stand-in for the host platform: the panel of a "new item" popup, a name field over an optional list of choices.
package com.intellij.ide.ui.newItemPopup

import com.intellij.util.Consumer
import java.awt.event.InputEvent
import javax.swing.JPanel

open class NewItemSimplePopupPanel(private val applyAction: Consumer<InputEvent?>) : JPanel() {
  fun getApplyAction(): Consumer<InputEvent?> = applyAction
}
