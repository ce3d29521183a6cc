package com.jetbrains.rd.ide.document

import com.intellij.openapi.editor.event.DocumentEvent
import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdTextModificationKind

/** The version a document has before its first change. */
val initialDocVersion: RdDocumentVersion = RdDocumentVersion(0)

/** Keeps a document in step with its model on the other side of the protocol. */
interface DocumentSynchronizer {
  val modelDocument: RdDocumentModel
  val documentId: RdDocumentId

  /** Whether a change from the other side is being applied now. */
  fun isReceivingChange(): Boolean
  fun getVersion(): RdDocumentVersion
  fun resetVersion(version: AbstractDocumentVersion)
}

/** A document's version, counted up once per modification stamp of the document. */
class DocumentVersionHolder(initial: RdDocumentVersion = initialDocVersion) {
  var version: RdDocumentVersion = initial
    private set
  var previousVersion: RdDocumentVersion = initial
    private set
  private var stamp: Long? = null

  /** Counts the version up unless the document has this stamp already; true when it did. */
  fun incrementVersion(modificationStamp: Long): Boolean {
    if (stamp == modificationStamp) return false
    stamp = modificationStamp
    previousVersion = version
    version = version.increment()
    return true
  }

  fun resetVersion(newVersion: RdDocumentVersion, modificationStamp: Long) {
    previousVersion = version
    version = newVersion
    stamp = modificationStamp
  }
}

/** The protocol's form of a document change; with [sendText], the whole new text as well. */
fun toRdDocumentChange(documentId: RdDocumentId, event: DocumentEvent, sendText: Boolean): RdDocumentChange =
  RdDocumentChange(event.offset, event.oldFragment.toString(), event.newFragment.toString(),
                   if (sendText) event.document.text else null, event.document.textLength - event.newLength + event.oldLength,
                   RdTextModificationKind.Both, event.moveOffset, documentId)

/** The part of a logger's name that tells the document apart. */
fun createLogCategory(documentId: RdDocumentId): String = "#" + documentId.path.substringAfterLast('/')
