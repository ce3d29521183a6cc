package com.jetbrains.rdserver.editors

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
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

    /** What keeps [editor] in step with the current client, if that client has it open. */
    fun getSynchronizer(editor: Editor): EditorSynchronizer? {
      val session = ClientSessionsManager.getProjectSession(editor.project ?: return null, ClientId.current) ?: return null
      return getInstance(session).editors.entries.firstOrNull { it.value === editor }?.let { EditorSynchronizer(editor, it.key) }
    }
  }
}

/** Keeps an editor in step with the client that has it open, under the id the client knows it by. */
class EditorSynchronizer(val editor: Editor, val textControlId: TextControlId?)

/** The id the current client knows this editor by, if it has it open. */
fun Editor.getTextControlId(): TextControlId? = BackendEditorHost.getSynchronizer(this)?.textControlId
