/*
 * Numbers the host's virtual files for a client and reports when a file's document is bound.
 * bindFile hands out ids from one counter and keeps them per file, so binding the same file again
 * returns the same id. The listener signals a producer whenever a bound document belongs to the
 * file it watches.
 */
package com.jetbrains.rdserver.vfs

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.document.BackendDocumentHostListener
import kotlinx.coroutines.channels.ProducerScope
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** Gives the host's files the ids a client knows them by. */
@Service
class BackendVirtualFileSystemHost {
  /**
   * An id never changes once given; computeIfAbsent in bindFile makes the check and the insert one
   * step, so concurrent binds of one file get a single id.
   */
  private val ids = ConcurrentHashMap<VirtualFile, RdFileId>()
  /**
   * incrementAndGet starts the ids at 1 and never hands out the same one twice.
   */
  private val next = AtomicInteger()

  /** The file's id, given on its first binding. */
  fun bindFile(file: VirtualFile, withContent: Boolean = false, withChildren: Boolean = false): RdFileId? =
    ids.computeIfAbsent(file) { RdFileId(next.incrementAndGet()) }

  companion object {
    fun getInstance(session: ClientProjectSession): BackendVirtualFileSystemHost = session.getService(BackendVirtualFileSystemHost::class.java)
  }
}

/** Reports into the producer each binding of the file's document. */
class DocumentSyncStateChangesListener(private val virtualFile: VirtualFile, private val producerScope: ProducerScope<Unit>) : BackendDocumentHostListener {
  override fun documentBound(lifetime: Lifetime, session: RemoteProjectSession, documentId: RdDocumentId, documentModel: RdDocumentModel, document: Document) {
    // trySend does not suspend; on a full or closed channel the send just fails.
    if (FileDocumentManager.getInstance().getFile(document) == virtualFile) producerScope.trySend(Unit)
  }
}
