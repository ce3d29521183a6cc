package com.jetbrains.thinclient.ui

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.ide.model.uiautomation.BePopup
import com.jetbrains.rd.ide.model.backendUiModel
import com.jetbrains.rd.ui.bindable.PopupViewControlImpl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.connection.ClientSessionListener

/** Shows on the client each popup that the host opens for it, for as long as the host keeps it open. */
class FrontendPopupModelViewer : ClientSessionListener {
  override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
    session.protocol.backendUiModel.bePopups.view(lifetime) { popupLifetime, _, popup ->
      if (popup !is BePopup) return@view
      val context = DataManager.getInstance().getDataContext(null)
      val project = CommonDataKeys.PROJECT.getData(context) ?: ProjectManager.getInstance().defaultProject
      try {
        PopupViewControlImpl(popup, popupLifetime, project).show(context)
      }
      catch (e: Throwable) {
        // A popup the client can't show is logged; the others still show
        LOG.error("Cannot show a popup of the host", e)
      }
    }
  }

  companion object {
    private val LOG = Logger.getInstance(FrontendPopupModelViewer::class.java)
  }
}
