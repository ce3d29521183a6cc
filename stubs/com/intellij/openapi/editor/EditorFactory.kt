// Stand-in for the host platform: com.intellij.openapi.editor (the editor factory, each client's editors, editor utilities).
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

/** Hands the events of every document to its listeners. */
class EditorEventMulticaster {
  internal val listeners = CopyOnWriteArrayList<DocumentListener>()

  fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }
}

object EditorFactory {
  val eventMulticaster = EditorEventMulticaster()

  @JvmStatic fun getInstance(): EditorFactory = this
}

/** The editors a client has open. */
@com.intellij.openapi.components.Service
class ClientEditorManager {
  private val open = CopyOnWriteArrayList<Editor>()

  fun editors(): java.util.stream.Stream<Editor> = open.stream()

  /** Adds an editor that the client opened, until [parentDisposable] is disposed. */
  fun addEditor(editor: Editor, parentDisposable: Disposable) {
    open.add(editor)
    Disposer.register(parentDisposable) { open.remove(editor) }
  }

  companion object {
    /** The client that has [editor] open, if any. */
    @JvmStatic fun getClientId(editor: Editor): com.intellij.codeWithMe.ClientId? =
      com.intellij.openapi.client.ClientKind.values().flatMap { com.intellij.openapi.client.ClientSessionsManager.getAppSessions(it) }
        .firstOrNull { session -> session.getService(ClientEditorManager::class.java).editors().anyMatch { it === editor } }?.clientId
  }
}
