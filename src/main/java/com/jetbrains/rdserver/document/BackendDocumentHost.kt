/*
 * Keeps backend IDE documents in step with a remote session's document models through one
 * PatchEngineDocumentSynchronizer per document. Documents enter in two ways: bindDocument puts a
 * new model into the operation model's documents map, and every entry of that map, however added,
 * reaches synchronizeDocument through the view started on the UI thread in init.
 * synchronizeDocument resolves the Document, builds a synchronizer with a lifetime-scoped log and
 * version holder, and indexes it by both Document and id until the entry's lifetime ends.
 * applyChange routes incoming changes to the synchronizer found by id. Message texts come from a
 * companion table that is unmasked on demand and cached.
 */
package com.jetbrains.rdserver.document

import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.openapi.util.Disposer
import com.intellij.util.application
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rd.ide.document.ProtocolDocumentHost
import com.jetbrains.rd.ide.document.initialDocVersion
import com.jetbrains.rd.ide.document.toDebugString
import com.jetbrains.rd.ide.model.DocumentsOperationModel
import com.jetbrains.rd.ide.model.PatchEngineDocumentModel
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentIdWithFileId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.platform.codeWithMe.tests.isDistributedTestMode
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.requests.BackendPatchEngine
import com.jetbrains.rdserver.vfs.BackendVirtualFileSystemHost
import org.jetbrains.annotations.ApiStatus

class BackendDocumentHost(private val session: RemoteProjectSession) : LifetimedService(), ProtocolDocumentHost {
    /**
     * Read from the session on every access rather than cached in a field.
     */
    private val operationModel: DocumentsOperationModel
        get() = session.solution.documentsOperationModel

    private val documentVersions = BackendDocumentVersions()
    private val documentLogManager = BackendDocumentLogManager()

    /**
     * Both maps hold the same synchronizers under two keys; synchronizeDocument fills them
     * together, each entry tied to the same lifetime, so they are cleared together.
     */
    private val idToSynchronizersMap = hashMapOf<RdDocumentId, PatchEngineDocumentSynchronizer>()
    private val documentToSynchronizersMap = hashMapOf<Document, PatchEngineDocumentSynchronizer>()

    /**
     * Non-null only inside bindDocument's try block; while set, synchronizeDocument uses this
     * document instead of asking the providers.
     */
    private var currentlyBindingDocument: Document? = null

    /**
     * The view callback runs once per documents entry, with a lifetime that ends when that entry
     * is removed or the service lifetime ends.
     */
    init {
        serviceLifetime.launchOnUi {
            operationModel.documents.view(serviceLifetime) { lifetime, entry ->
                synchronizeDocument(lifetime, entry.key, entry.value)
            }
        }
    }

    private fun synchronizeDocument(lifetime: Lifetime, documentId: RdDocumentId, documentModel: RdDocumentModel) {
        // The document being bound wins over any provider lookup, so a document bound from the
        // backend is paired with its own model.
        val document = currentlyBindingDocument ?: findOrCreateDocument(documentId, documentModel) ?: run {
            // No document found: drop it from the operation model on a later EDT tick, unless the lifetime has ended.
            application.invokeLater {
                if (lifetime.isNotAlive) return@invokeLater
                operationModel.documents.remove(documentId)
            }
            return
        }

        // The log starts at initialDocVersion, and both it and the version holder live only as
        // long as this entry.
        val docLog = documentLogManager.register(lifetime, session.clientId, documentId, initialDocVersion)
        val version = documentVersions.createDocumentVersionHolder(lifetime, documentId)

        // Writes are forced only in distributed test mode, and the document text is not sent along
        // with the model.
        val synchronizer = PatchEngineDocumentSynchronizer(
            document = document,
            modelDocument = documentModel,
            documentId = documentId,
            versionHolder = version,
            documentLog = docLog,
            engine = BackendPatchEngine.getInstance(session.appSession),
            forceWrite = application.isDistributedTestMode(),
            sendDocumentText = false,
        )
        synchronizer.sendInitialTextChange()

        // Disposing the synchronizer is hooked to the entry lifetime, so removing the entry from
        // the operation model tears it down.
        Disposer.register(lifetime.createNestedDisposable(), synchronizer)
        // The maps are filled only after the initial text change has been sent, so the lookups
        // never return a synchronizer that has not yet sent it.
        documentToSynchronizersMap.addUnique(lifetime, document, synchronizer)
        idToSynchronizersMap.addUnique(lifetime, documentId, synchronizer)

        // Listeners are told after both maps are filled, so a listener can already reach the
        // synchronizer through tryGetSynchronizer.
        session.project.messageBus.syncPublisher(BackendDocumentHostListener.TOPIC)
            .documentBound(lifetime, session, documentId, documentModel, document)
    }

    /**
     * Routes a change from the protocol to the synchronizer bound for its document id; if none is
     * bound, it throws IllegalStateException instead of dropping the change.
     */
    fun applyChange(change: RdDocumentChangeBase) {
        val documentId = change.documentId
        val synchronizer = tryGetSynchronizer(documentId)
                           ?: throw IllegalStateException(message(-1939105012, -1939095734, 120291088154718L.toInt()))
        synchronizer.receiveDocumentChange(change)
    }

    fun tryGetSynchronizer(document: Document): PatchEngineDocumentSynchronizer? = documentToSynchronizersMap[document]
    fun tryGetSynchronizer(documentId: RdDocumentId): PatchEngineDocumentSynchronizer? = idToSynchronizersMap[documentId]

    /**
     * Unlike the tryGetSynchronizer overloads, this fails with a NullPointerException when the id
     * is not bound.
     */
    fun getDocument(documentId: RdDocumentId): Document = tryGetSynchronizer(documentId)!!.document

    /**
     * Returns null in three cases: no provider accepts the id, the accepting provider yields no
     * document, or the client may not see the document; each case is logged at a different level.
     */
    private fun findOrCreateDocument(documentId: RdDocumentId, documentModel: RdDocumentModel): Document? {
        // The first provider whose accept returns true decides; its document is paired with the
        // provider so the debug message below can name it.
        val (document, provider) = BackendDocumentProvider.EP_NAME.computeSafeIfAny {
            if (it.accept(session, documentId, documentModel))
                it.document(session, documentId, documentModel) to it
            else
                null
        } ?: run {
            LOG.warn(message(1422887911, -1422895251, 77316578365617L.toInt()) + documentId.toDebugString())
            return null
        }

        if (document == null) {
            LOG.debug(message(1422887912, -1422899631, 77316578365617L.toInt()) + provider +
                      message(1422887913, 1422899954, 77316578365617L.toInt()) + documentId.toDebugString())
            return null
        }

        // Don't synchronize a document for a client that can't see it.
        if (ClientPermissionManager.getInstance(session).isVisible(document).not()) {
            LOG.error(message(1422887914, -1422886641, 77316578365617L.toInt()) + session +
                      message(1422887915, -1422902783, 77316578365617L.toInt()) + documentId.toDebugString())
            return null
        }

        return document
    }

    /**
     * Documents without a backing virtual file fall back to the default id from
     * ProtocolDocumentHost; file-backed documents get an id built on the bound file id, and a null
     * file id fails the require with IllegalArgumentException.
     */
    override fun createId(document: Document): RdDocumentId {
        val virtualFile = FileDocumentManager.getInstance().getFile(document) ?: return super.createId(document)
        val fileId = BackendVirtualFileSystemHost.getInstance(session).bindFile(virtualFile)
        require(fileId != null) { message(-902212890, 902212141, 106318522649018L.toInt()) + virtualFile.name }
        return RdDocumentIdWithFileId(fileId)
    }

    /**
     * Binds the document and returns its unique id.
     * If the document is already bound, returns its id.
     * Otherwise registers a document model for it in the operation model.
     */
    fun bindDocument(document: Document): RdDocumentId {
        // Binding is idempotent: an already synchronized document returns its existing id without
        // touching the operation model.
        tryGetSynchronizer(document)?.let {
            return it.documentId
        }

        // The id is created before the visibility check so the error message can include it.
        val documentId = createId(document)

        if (ClientPermissionManager.getInstance(session).isVisible(document).not()) {
            throw IllegalArgumentException(
                message(1538720910, 1538744967, 34933725257681L.toInt()) + session +
                message(1538720911, -1538736480, 34933725257681L.toInt()) + documentId.toDebugString()
            )
        }

        // Guards against a nested bind, since only one document can be held in
        // currentlyBindingDocument at a time.
        require(currentlyBindingDocument == null) { message(1538720912, 1538730518, 34933725257681L.toInt()) }

        try {
            currentlyBindingDocument = document

            // The extension lists of every BackendDocumentExtensionsProvider are flattened into
            // one list for the model.
            val dtoList =
                BackendDocumentExtensionsProvider.EP_NAME.extensions
                    .flatMap { it.getExtensions(session.appSession, document) }

            // A document that is not a DocumentImpl is treated as write-thread-only.
            val model = PatchEngineDocumentModel(
                documentProviderDtoList = dtoList,
                writeThreadOnly = (document as? DocumentImpl)?.isWriteThreadOnly ?: true
            )

            FileDocumentManager.getInstance().getFile(document)?.let {
                BackendVirtualFileSystemHost.getInstance(session).bindFile(it, true, true)
            }

            // Putting the model into the documents map is what reaches the view set up in init; no
            // synchronizer is created in this method itself.
            operationModel.documents.put(documentId, model)
        }
        finally {
            // Cleared even if a step above throws, so a failed bind does not make the guard reject
            // every later bind.
            currentlyBindingDocument = null
        }
        return documentId
    }

    companion object {
        // Messages are stored encrypted; each one is decrypted on first use and cached.
        private val encryptedMessages: Array<String?> = decodeMessageTable()
        /**
         * Cache of unmasked texts, one slot per table entry; message fills a slot the first time
         * that index is requested.
         */
        private val decodedMessages = arrayOfNulls<String>(25)

        private val LOG = logger<BackendDocumentHost>()

        /**
         * Indexed by the low byte of a message's first stored char, giving the offset subtracted
         * from both starting keys in message.
         */
        private val MESSAGE_OFFSETS = intArrayOf(
            21, 107, 125, 76, 0, 70, 100, 143, 163, 120, 174, 28, 7, 229, 245, 54,
            62, 153, 222, 127, 119, 72, 30, 61, 99, 142, 81, 171, 236, 167, 212, 253,
            154, 254, 75, 87, 98, 130, 36, 197, 2, 6, 252, 40, 110, 190, 238, 10,
            213, 88, 205, 168, 91, 185, 208, 44, 35, 137, 145, 148, 86, 201, 84, 66,
            25, 111, 220, 16, 80, 122, 118, 112, 207, 55, 123, 102, 196, 230, 92, 104,
            166, 34, 11, 109, 37, 199, 219, 69, 218, 241, 12, 39, 59, 147, 74, 217,
            17, 159, 165, 224, 232, 200, 227, 210, 237, 24, 126, 83, 233, 225, 206, 113,
            226, 15, 184, 1, 161, 160, 58, 89, 235, 180, 192, 90, 41, 139, 19, 187,
            63, 150, 57, 49, 172, 18, 131, 31, 77, 138, 93, 188, 157, 108, 198, 33,
            181, 239, 114, 14, 144, 195, 250, 176, 73, 135, 234, 248, 79, 136, 22, 38,
            211, 48, 60, 177, 85, 124, 52, 115, 128, 46, 133, 56, 95, 178, 216, 203,
            164, 27, 182, 53, 68, 45, 175, 43, 152, 132, 141, 13, 106, 202, 97, 101,
            8, 67, 149, 169, 162, 20, 103, 71, 249, 50, 29, 246, 186, 183, 156, 3,
            5, 244, 65, 243, 117, 158, 231, 121, 78, 194, 255, 189, 64, 155, 193, 242,
            94, 251, 173, 247, 221, 146, 129, 9, 179, 51, 228, 96, 204, 240, 134, 105,
            32, 140, 214, 215, 26, 116, 4, 170, 223, 151, 82, 42, 191, 47, 23, 209,
        )

        @ApiStatus.ScheduledForRemoval
        @Deprecated("Use an overload accepting session")
        fun getInstance(project: Project): BackendDocumentHost {
            return project.service()
        }

        /**
         * Preferred lookup: resolves the host from the session's own services, not the project's.
         */
        fun getInstance(session: RemoteProjectSession): BackendDocumentHost {
            return session.getService(BackendDocumentHost::class.java)
        }

        /**
         * Two chunk sources fill one table; the second call starts writing at the slot count
         * returned by the first.
         */
        private fun decodeMessageTable(): Array<String?> {
            val table = arrayOfNulls<String>(25)
            val count = decodeChunks("", 7, 8, table, 0)
            decodeChunks("", 14, 13, table, count)
            return table
        }

        // Splits a length-prefixed source into chunks and unmasks each one into the table.
        private fun decodeChunks(source: String, firstLength: Int, key: Int, into: Array<String?>, from: Int): Int {
            val pattern = intArrayOf(106, 43, 70, 103, 125, 65, 25)
            var count = from
            var length = firstLength
            var start = 0
            while (true) {
                val chars = source.substring(start, start + length).toCharArray()
                for (position in chars.indices) {
                    chars[position] = (chars[position].code xor (key xor pattern[position % 7])).toChar()
                }
                into[count++] = String(chars).intern()
                start += length
                if (start >= source.length) return count
                length = source[start].code
                start++
            }
        }

        private fun message(selector: Int, salt: Int, key: Int): String {
            // The index uses only the low 16 bits of selector XOR key XOR the fixed mask; the salt
            // plays no part in choosing the entry.
            val index = (selector xor key xor 0xffffdb51.toInt()) and 0xffff
            decodedMessages[index]?.let { return it }
            val chars = encryptedMessages[index]!!.toCharArray()
            val offset = MESSAGE_OFFSETS[chars[0].code and 0xff]
            val mixed = salt xor key
            // Both starting keys are bytes of salt XOR key minus the offset, wrapped into 0..255;
            // for example a low byte of 10 with an offset of 21 gives 10 - 21 + 256 = 245.
            var evenKey = ((mixed and 0xff) - offset).let { if (it < 0) it + 256 else it }
            var oddKey = (((mixed and 0xffff) ushr 8) - offset).let { if (it < 0) it + 256 else it }
            for (position in chars.indices) {
                if (position % 2 == 0) {
                    chars[position] = (chars[position].code xor evenKey).toChar()
                    // The key is rotated right by 3 within a byte and mixed with the just-unmasked
                    // char, so every even-position char depends on all earlier even-position
                    // chars; for example key 1 rotates to 32.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
                } else {
                    chars[position] = (chars[position].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
                }
            }
            val decoded = String(chars).intern()
            decodedMessages[index] = decoded
            return decoded
        }
    }
}
