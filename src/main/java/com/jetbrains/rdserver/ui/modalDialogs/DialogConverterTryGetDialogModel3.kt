/*
 * Closes a DialogWrapper with an exit code when the BeDialog model, held through a Ref, reports a
 * DialogResult.
 */
package com.jetbrains.rdserver.ui.modalDialogs

import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.ide.model.uiautomation.BeDialog
import com.jetbrains.ide.model.uiautomation.DialogResult
import kotlin.jvm.internal.Ref

class DialogConverterTryGetDialogModel3(
  private val dialog: Ref.ObjectRef<BeDialog>,
  private val dialogWrapper: DialogWrapper
) : (DialogResult) -> Unit {
  override fun invoke(it: DialogResult) {
    // The result property is still being changed, so the wrapper is not closed from here.
    if (dialog.element.result.changing) {
      return
    }

    // Only OK yields OK_EXIT_CODE; CANCEL, CLOSE and NONE all close as cancelled, so a CLOSE
    // result ends up with CANCEL_EXIT_CODE.
    val code = when (it) {
      DialogResult.OK -> DialogWrapper.OK_EXIT_CODE
      DialogResult.CANCEL -> DialogWrapper.CANCEL_EXIT_CODE
      DialogResult.CLOSE -> DialogWrapper.CANCEL_EXIT_CODE
      DialogResult.NONE -> DialogWrapper.CANCEL_EXIT_CODE
    }
    dialogWrapper.close(code)
  }
}
