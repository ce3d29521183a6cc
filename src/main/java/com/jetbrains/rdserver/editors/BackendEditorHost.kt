package com.jetbrains.rdserver.editors

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.ide.model.TextControlId
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** The host's editors that a client has open, by the ids the client knows them by: an editor gets its id when the host first tells it. */
@Service
class BackendEditorHost {
  private val editors = ConcurrentHashMap<TextControlId, Editor>()

  fun tryGetOwnRemoteEditor(id: TextControlId): Editor? = editors[id]

  companion object {
    private val nextId = AtomicInteger()

    fun getInstance(session: ClientProjectSession): BackendEditorHost = session.getService(BackendEditorHost::class.java)

    /** What keeps [editor] in step with the current client, if that client has it open. */
    fun getSynchronizer(editor: Editor): EditorSynchronizer? {
      val session = ClientSessionsManager.getProjectSession(editor.project ?: return null, ClientId.current) ?: return null
      if (session.appSession.getService(ClientEditorManager::class.java).editors().noneMatch { it === editor }) return null
      val editors = getInstance(session).editors
      val id = synchronized(editors) {
        editors.values.removeIf { it.isDisposed }
        editors.entries.firstOrNull { it.value === editor }?.key ?: TextControlId("editor#${nextId.incrementAndGet()}").also { editors[it] = editor }
      }
      return EditorSynchronizer(editor, id)
    }
  }
}

/** Keeps an editor in step with the client that has it open, under the id the client knows it by. */
class EditorSynchronizer(val editor: Editor, val textControlId: TextControlId?)

/** The id the current client knows this editor by, if it has it open. */
fun Editor.getTextControlId(): TextControlId? = BackendEditorHost.getSynchronizer(this)?.textControlId
