package com.jetbrains.rd.ide.document

import com.intellij.openapi.editor.Document
import com.jetbrains.rd.ide.model.RdDocumentId

/** Gives the documents shared over the protocol their ids; a document without a file gets one of its own. */
interface ProtocolDocumentHost {
  fun createId(document: Document): RdDocumentId = RdDocumentId("", "document/" + System.identityHashCode(document))
}

fun RdDocumentId.toDebugString(): String = "$projectId:$path"
