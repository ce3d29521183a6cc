package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.Service
import com.jetbrains.rd.ide.model.BackendUiModel
import com.jetbrains.rd.ide.model.backendUiModel
import com.jetbrains.rdserver.core.protocol

/** The popups and balloons the host shows on one client, as the models the client draws; they end with the session. */
@Service
class BackendPopupModelHost(val session: ClientAppSession) : Disposable {
  val uiModel: BackendUiModel get() = session.protocol.backendUiModel

  override fun dispose() {}

  companion object {
    fun getInstance(session: ClientAppSession): BackendPopupModelHost = session.getService(BackendPopupModelHost::class.java)
  }
}
