/*
 * Switches a text element's font style to monospace, doing nothing when the element has no
 * settings or those settings carry no font style.
 */
package ui.popup.settings

import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.rd.ui.bedsl.dsl.tryGetSettings

internal object SetMonospaceFont : (BeAbstractText) -> Unit {
  override fun invoke(text: BeAbstractText) {
    val settings = text.tryGetSettings() ?: return
    val fontStyle = settings.fontStyle ?: return
    fontStyle.set(BeFontStyle.MONOSPACE)
  }
}
