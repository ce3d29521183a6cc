package com.jetbrains.rdserver.ui.feelLuckUi

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.ui.DialogWrapper

/** How the host answers a modal dialog that a client's interaction opens. */
enum class ModalDialogSilentOption { Cancel, Accept, SilentForbidden, Show }

/** Runs the interactions a client starts (an action, an intention) and decides how the dialogs and popups they open show. */
@Service
class BackendFeelLuckyUiHelper(val session: ClientAppSession) {
  /** The dialogs show on the client. */
  fun maySkipModalDialog(dialog: DialogWrapper): ModalDialogSilentOption = ModalDialogSilentOption.Show

  /** Runs [block], the interaction that [marker] names. */
  inline fun <T> executeWithUiInteractionMarker(marker: Any, block: () -> T): T = block()

  /** Runs [block], which opens a popup made of host components. */
  inline fun <T> allowComponentPopup(block: () -> T): T = block()

  companion object {
    fun getInstance(session: ClientAppSession): BackendFeelLuckyUiHelper = session.getService(BackendFeelLuckyUiHelper::class.java)
  }
}
