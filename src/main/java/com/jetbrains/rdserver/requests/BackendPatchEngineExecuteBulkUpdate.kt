/*
 * Runs a suspending block of editor actions within the patch engine's current patch, pushing a
 * selection hint with editor and document versions beforehand and awaiting the project's async
 * modifications afterwards.
 */
package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.util.trace
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.document.BackendDocumentHost
import com.jetbrains.rdserver.editors.getSynchronizer

internal suspend fun BackendPatchEngine.executeBulkUpdateBlock(editor: Editor, block: suspend () -> Unit) {
  val synchronizer = checkNotNull(editor.getSynchronizer()) { "Failed to get synchronizer for editor" }
  val captureCaretId = synchronizer.textControlId
  val project = checkNotNull(editor.project) { "Editor has no project: $editor" }
  val projectSessionImpl = ClientSessionsManager.getProjectSession(project, session.clientId) as RemoteProjectSession
  val captureBackendDocumentHost = BackendDocumentHost.getInstance(projectSessionImpl)
  val captureSynchronizer = checkNotNull(captureBackendDocumentHost.tryGetSynchronizer(captureCaretId.documentId)) { "Failed to get synchronizer for documentId" }
  // Requires a patch in progress; a null currentPatchBuilder throws before the block runs.
  val patchBuilder = currentPatchBuilder!!
  // Versions are read before block() so the hint reflects the state prior to the block's edits.
  val documentVersionBeforeBlock = synchronizer.version
  val lastServerVersion = captureSynchronizer.version
  patchBuilder.pushInitialSelectionHintAndEditorVersion(captureCaretId, editor, documentVersionBeforeBlock, lastServerVersion)
  block()
  BackendPatchEngine.logger.trace { "All actions executed, notifying the client" }
  // Suspends until the project's pending async modifications finish, so the caller resumes only
  // after them.
  BackendIdeGatewayHelper.getInstance().awaitAsyncModifications(project)
  BackendPatchEngine.logger.trace { "Async modifications awaited" }
}
