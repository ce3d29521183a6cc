package com.jetbrains.rdserver.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.Service
import com.jetbrains.rd.ide.model.DeferredIconsModel

/** Sends a client the icons that the host computes later. */
@Service
class RemoteDeferredIconHost(private val session: ClientAppSession) {
  val model = DeferredIconsModel()
}
