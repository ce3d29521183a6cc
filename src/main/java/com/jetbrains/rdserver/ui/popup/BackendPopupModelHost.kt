package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.Service
import com.jetbrains.rd.ide.model.BackendUiModel

/** The popups the host shows on one client, as the models the client draws. */
@Service
class BackendPopupModelHost(val session: ClientAppSession) {
  val uiModel = BackendUiModel()

  companion object {
    fun getInstance(session: ClientAppSession): BackendPopupModelHost = session.getService(BackendPopupModelHost::class.java)
  }
}
