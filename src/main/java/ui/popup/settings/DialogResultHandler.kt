/*
 * Turns each change of a popup's dialog result into the matching BePopupSettings callback, run
 * later on the application thread under the default modality state. CANCEL resolves to CLOSE or
 * NONE, which is written back to the popup's result.
 */
package ui.popup.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.jetbrains.ide.model.uiautomation.BeAbstractPopup
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.util.Maybe

internal class DialogResultHandler(
  private val popup: BeAbstractPopup,
  private val settings: BePopupSettings
) : (Maybe<DialogResult>, DialogResult) -> Unit {
  override fun invoke(prev: Maybe<DialogResult>, cur: DialogResult) {
    val prevResult = prev.asNullable
    // Once the popup has closed, later result changes are ignored; an absent previous value
    // becomes null and passes through.
    if (prevResult == DialogResult.CLOSE) return

    fun invokeLater(handler: () -> Unit) {
      ApplicationManager.getApplication().invokeLater(Runnable(handler), ModalityState.defaultModalityState())
    }

    when (cur) {
      DialogResult.CANCEL -> invokeLater {
        // A cancel callback that answers false keeps the popup open
        popup.result.set(
          if (settings.cancelCallback?.compute() != false) DialogResult.CLOSE
          else DialogResult.NONE
        )
      }
      DialogResult.OK -> invokeLater { settings.okHandler?.run() }
      DialogResult.CLOSE -> invokeLater { settings.finalRunnable?.run() }
      else -> {}
    }
  }
}
