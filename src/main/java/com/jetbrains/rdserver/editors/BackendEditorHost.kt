package com.jetbrains.rdserver.editors

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.ide.model.TextControlId
import java.util.concurrent.ConcurrentHashMap

/** The host's editors that a client has open, by the ids the client knows them by. */
@Service
class BackendEditorHost {
  private val editors = ConcurrentHashMap<TextControlId, Editor>()

  fun tryGetOwnRemoteEditor(id: TextControlId): Editor? = editors[id]

  companion object {
    fun getInstance(session: ClientProjectSession): BackendEditorHost = session.getService(BackendEditorHost::class.java)
  }
}
