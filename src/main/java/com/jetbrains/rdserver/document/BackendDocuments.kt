package com.jetbrains.rdserver.document

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.editor.Document
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.util.messages.Topic
import com.jetbrains.rd.ide.document.DocumentLog
import com.jetbrains.rd.ide.document.DocumentVersionHolder
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteProjectSession
import java.util.concurrent.ConcurrentHashMap

/** The version of each bound document, kept while its binding lives. */
class BackendDocumentVersions {
  private val holders = ConcurrentHashMap<RdDocumentId, DocumentVersionHolder>()

  fun createDocumentVersionHolder(lifetime: Lifetime, documentId: RdDocumentId): DocumentVersionHolder =
    DocumentVersionHolder().also { holders.addUnique(lifetime, documentId, it) }
}

/** The change log of each bound document, kept while its binding lives. */
class BackendDocumentLogManager {
  private val logs = ConcurrentHashMap<RdDocumentId, DocumentLog>()

  fun register(lifetime: Lifetime, clientId: ClientId, documentId: RdDocumentId, version: RdDocumentVersion): DocumentLog =
    DocumentLog().also {
      it.updateLastKnownVersion(version)
      logs.addUnique(lifetime, documentId, it)
    }
}

/** Finds the host's document for a document that a client opened. */
interface BackendDocumentProvider {
  fun accept(session: RemoteProjectSession, documentId: RdDocumentId, documentModel: RdDocumentModel): Boolean
  fun document(session: RemoteProjectSession, documentId: RdDocumentId, documentModel: RdDocumentModel): Document?

  companion object {
    val EP_NAME = ExtensionPointName<BackendDocumentProvider>("com.jetbrains.rdserver.backendDocumentProvider")
  }
}

/** Hears a document get bound to a client's model. */
interface BackendDocumentHostListener {
  fun documentBound(lifetime: Lifetime, session: RemoteProjectSession, documentId: RdDocumentId, documentModel: RdDocumentModel, document: Document)

  companion object {
    @JvmField val TOPIC = Topic(BackendDocumentHostListener::class.java)
  }
}
