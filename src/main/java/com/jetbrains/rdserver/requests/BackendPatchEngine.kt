package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdModalDialogStep
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.requests.RdPatchEngine
import com.jetbrains.rd.util.reactive.Signal

/**
 * Sends the host's document changes to one client: those made during a bulk update go into that update's patch,
 * the others each in a patch of their own.
 */
@Service
class BackendPatchEngine(val session: ClientAppSession) : RdPatchEngine {
  private var currentChanges: MutableList<RdDocumentChangeBase>? = null

  /** The patches sent outside a bulk update. */
  val patches = Signal<RdPatch>()

  /** The steps of the client's UI it is asked to take, such as showing a modal dialog in its place. */
  val uiChanges = Signal<RdModalDialogStep>()

  fun sendUIChange(step: RdModalDialogStep) = uiChanges.fire(step)

  override fun sendDocumentChange(change: RdDocumentChangeBase, previousVersion: RdDocumentVersion, version: RdDocumentVersion) {
    currentChanges?.add(change) ?: patches.fire(RdPatch(listOf(change)))
  }

  /** Runs [block] in [editor] and gives the patch of the changes it made. */
  suspend fun executeBulkUpdate(editor: Editor, block: suspend () -> Unit): RdPatch {
    val changes = mutableListOf<RdDocumentChangeBase>()
    currentChanges = changes
    try {
      block()
    }
    finally {
      currentChanges = null
    }
    return RdPatch(changes)
  }

  companion object {
    fun getInstance(session: ClientAppSession): BackendPatchEngine = session.getService(BackendPatchEngine::class.java)
  }
}
