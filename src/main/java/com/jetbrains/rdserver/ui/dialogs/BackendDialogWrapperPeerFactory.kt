package com.jetbrains.rdserver.ui.dialogs

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.DialogWrapperPeer
import com.intellij.openapi.ui.DialogWrapperPeerFactory
import com.jetbrains.rdserver.core.RemoteProjectSession
import java.awt.Container

/** Makes the peers of the host's dialogs: one that a remote client opens shows through [HostDialogsRegistry], the others in their window. */
class BackendDialogWrapperPeerFactory : DialogWrapperPeerFactory() {
  private val host = Host()

  override fun createPeer(wrapper: DialogWrapper): DialogWrapperPeer {
    val session = ClientSessionsManager.getAppSession(ClientId.current)?.projectSessions?.filterIsInstance<RemoteProjectSession>()?.firstOrNull()
      ?: return host.createPeer(wrapper)
    return object : DialogWrapperPeer() {
      override fun getContentPane(): Container = wrapper.contentPane
      override fun isModal(): Boolean = true
      override fun show() {
        HostDialogsRegistry.getInstance().show(this, wrapper, session)?.join()
      }
    }
  }
}
