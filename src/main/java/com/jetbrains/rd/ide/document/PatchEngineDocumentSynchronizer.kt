/*
 * Keeps an editor document and a remote model in step through a patch engine, in both directions.
 * Local edits reach documentChanged, which bumps the shared version holder, records the change in
 * the document log keyed by that version and sends it to the engine. Edits from the engine enter
 * through receiveDocumentChange, which raises backendUpdateInProgressMarker so the listener
 * callbacks caused by applying them are not echoed back. The version holder and document log are
 * shared by both paths, and resetVersion rewinds both together.
 */
package com.jetbrains.rd.ide.document

import com.intellij.openapi.Disposable
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.ex.PrioritizedDocumentListener
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.util.TextRange
import com.intellij.util.LocalTimeCounter
import com.intellij.util.application
import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdResetDocumentChange
import com.jetbrains.rd.ide.model.RdTextModificationKind
import com.jetbrains.rd.ide.requests.RdPatchEngine
import kotlin.math.max
import kotlin.math.min

class PatchEngineDocumentSynchronizer(val document: Document,
                                      modelDocument: RdDocumentModel,
                                      documentId: RdDocumentId,
                                      private val versionHolder: DocumentVersionHolder,
                                      val documentLog: DocumentLog,
                                      private val engine: RdPatchEngine,
                                      private val sendDocumentText: Boolean,
                                      private val forceWrite: Boolean)
    : PrioritizedDocumentListener, Disposable, DocumentSynchronizer{

    companion object {
        /**
         * Counts instances so each synchronizer's logger name gets its own number; it is read and
         * incremented in the init block.
         */
        private var debugId = 0

        /**
         * Both tables hold 28 slots; encrypted is filled once by the companion init, and decoded
         * caches results of decode by slot.
         */
        private val encrypted: Array<String?> = arrayOfNulls(28)
        private val decoded: Array<String?> = arrayOfNulls(28)

        init {
            val count = unpack("", 8, 64, 0)
            unpack("", 6, 98, count)
        }

        // Splits a length-prefixed blob into chunks and unmasks each one into the encoded table
        private fun unpack(blob: String, firstLength: Int, mask: Int, start: Int): Int {
            // Splits the blob into chunks: the first has firstLength chars, and each later length
            // is read from the char right after the previous chunk. Each char is XORed with mask
            // xor a key that cycles every 7 positions. Chunks go into consecutive slots from
            // start, and the returned next free slot lets the second call continue after the
            // first.
            var count = start
            var length = firstLength
            var position = -1
            while (true) {
                position++
                val chars = blob.substring(position, position + length).toCharArray()
                for (i in chars.indices) {
                    chars[i] = (chars[i].code xor (mask xor positionKey(i % 7))).toChar()
                }
                encrypted[count++] = String(chars).intern()
                position += length
                if (position >= blob.length) return count
                length = blob[position].code
            }
        }

        private fun positionKey(position: Int): Int = when (position) {
            0 -> 92; 1 -> 78; 2 -> 96; 3 -> 104; 4 -> 7; 5 -> 73
            else -> 42
        }

        // Decodes an entry of the encoded table, caching the result
        private fun decode(index: Int, key: Int, seed: Int): String {
            // The slot comes from index xor seed xor a constant, kept to 16 bits, so callers must
            // pass index and seed pairs that land inside the 28 filled slots.
            val slot = (index xor seed xor 0x1bff) and 0xffff
            decoded[slot]?.let { return it }
            val chars = encrypted[slot]!!.toCharArray()
            // Both running keys start from key xor seed minus the substitution of the first char,
            // wrapped into 0..255.
            val base = substitution(chars[0].code and 0xff)
            val mixed = key xor seed
            var evenKey = (mixed and 0xff) - base
            if (evenKey < 0) evenKey += 256
            var oddKey = ((mixed and 0xffff) ushr 8) - base
            if (oddKey < 0) oddKey += 256
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor evenKey).toChar()
                    // Even and odd positions each have their own key. After each char, its key is
                    // rotated right by 3 within 8 bits and XORed with the decoded char; for
                    // example, key 1 rotates to 32 before the XOR.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                }
                else {
                    chars[i] = (chars[i].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                }
            }
            // Interning plus the cache means each slot is decoded once per process.
            val result = String(chars).intern()
            decoded[slot] = result
            return result
        }

        private fun substitution(value: Int): Int = when (value) {
            0 -> 35; 1 -> 139; 2 -> 128; 3 -> 12; 4 -> 159; 5 -> 231; 6 -> 49; 7 -> 88
            8 -> 229; 9 -> 193; 10 -> 33; 11 -> 191; 12 -> 75; 13 -> 116; 14 -> 209; 15 -> 14
            16 -> 188; 17 -> 212; 18 -> 241; 19 -> 202; 20 -> 251; 21 -> 203; 22 -> 249; 23 -> 208
            24 -> 156; 25 -> 224; 26 -> 101; 27 -> 132; 28 -> 62; 29 -> 234; 30 -> 183; 31 -> 82
            32 -> 238; 33 -> 230; 34 -> 178; 35 -> 161; 36 -> 222; 37 -> 180; 38 -> 50; 39 -> 47
            40 -> 227; 41 -> 81; 42 -> 98; 43 -> 0; 44 -> 215; 45 -> 239; 46 -> 24; 47 -> 112
            48 -> 78; 49 -> 237; 50 -> 163; 51 -> 3; 52 -> 175; 53 -> 164; 54 -> 147; 55 -> 228
            56 -> 214; 57 -> 150; 58 -> 97; 59 -> 210; 60 -> 129; 61 -> 189; 62 -> 182; 63 -> 109
            64 -> 204; 65 -> 213; 66 -> 87; 67 -> 63; 68 -> 53; 69 -> 167; 70 -> 225; 71 -> 105
            72 -> 80; 73 -> 104; 74 -> 36; 75 -> 166; 76 -> 242; 77 -> 107; 78 -> 59; 79 -> 10
            80 -> 148; 81 -> 21; 82 -> 160; 83 -> 143; 84 -> 103; 85 -> 11; 86 -> 113; 87 -> 76
            88 -> 15; 89 -> 37; 90 -> 170; 91 -> 73; 92 -> 94; 93 -> 144; 94 -> 151; 95 -> 32
            96 -> 125; 97 -> 110; 98 -> 126; 99 -> 243; 100 -> 198; 101 -> 67; 102 -> 57; 103 -> 68
            104 -> 17; 105 -> 162; 106 -> 211; 107 -> 254; 108 -> 206; 109 -> 71; 110 -> 38; 111 -> 176
            112 -> 77; 113 -> 221; 114 -> 184; 115 -> 90; 116 -> 194; 117 -> 146; 118 -> 86; 119 -> 4
            120 -> 173; 121 -> 174; 122 -> 157; 123 -> 114; 124 -> 169; 125 -> 186; 126 -> 158; 127 -> 207
            128 -> 102; 129 -> 236; 130 -> 137; 131 -> 149; 132 -> 152; 133 -> 140; 134 -> 199; 135 -> 40
            136 -> 22; 137 -> 195; 138 -> 13; 139 -> 8; 140 -> 91; 141 -> 74; 142 -> 28; 143 -> 99
            144 -> 26; 145 -> 121; 146 -> 145; 147 -> 201; 148 -> 216; 149 -> 56; 150 -> 135; 151 -> 244
            152 -> 172; 153 -> 141; 154 -> 130; 155 -> 255; 156 -> 30; 157 -> 165; 158 -> 84; 159 -> 155
            160 -> 233; 161 -> 29; 162 -> 115; 163 -> 118; 164 -> 79; 165 -> 124; 166 -> 16; 167 -> 100
            168 -> 66; 169 -> 46; 170 -> 96; 171 -> 48; 172 -> 44; 173 -> 138; 174 -> 179; 175 -> 192
            176 -> 185; 177 -> 153; 178 -> 120; 179 -> 122; 180 -> 19; 181 -> 55; 182 -> 42; 183 -> 171
            184 -> 23; 185 -> 89; 186 -> 187; 187 -> 2; 188 -> 85; 189 -> 142; 190 -> 247; 191 -> 177
            192 -> 83; 193 -> 20; 194 -> 72; 195 -> 220; 196 -> 70; 197 -> 134; 198 -> 39; 199 -> 60
            200 -> 218; 201 -> 9; 202 -> 245; 203 -> 64; 204 -> 197; 205 -> 235; 206 -> 69; 207 -> 54
            208 -> 248; 209 -> 181; 210 -> 18; 211 -> 223; 212 -> 200; 213 -> 1; 214 -> 111; 215 -> 27
            216 -> 250; 217 -> 127; 218 -> 65; 219 -> 34; 220 -> 52; 221 -> 117; 222 -> 43; 223 -> 168
            224 -> 123; 225 -> 5; 226 -> 6; 227 -> 252; 228 -> 205; 229 -> 240; 230 -> 190; 231 -> 51
            232 -> 246; 233 -> 108; 234 -> 92; 235 -> 219; 236 -> 93; 237 -> 95; 238 -> 7; 239 -> 136
            240 -> 31; 241 -> 119; 242 -> 25; 243 -> 61; 244 -> 45; 245 -> 154; 246 -> 133; 247 -> 41
            248 -> 58; 249 -> 253; 250 -> 196; 251 -> 226; 252 -> 106; 253 -> 232; 254 -> 217
            else -> 131
        }
    }

    /**
     * True only while a remote change is being applied; documentChanged and isReceivingChange read
     * it to tell remote edits from local ones.
     */
    private var backendUpdateInProgressMarker = false

    private val logger: Logger

    init {
        // Long.toInt keeps only the low 32 bits, so the seed is the truncated value.
        val seed = 99026124079931L.toInt()
        val category = createLogCategory(documentId)
        val id = debugId++
        logger = Logger.getInstance(decode(1358108866, 1358102913, seed) + id + category)
        // Passing this as the parent disposable ties the listener's lifetime to this synchronizer,
        // so disposing it removes the listener.
        document.addDocumentListener(this, this)
    }

    override fun isReceivingChange(): Boolean {
        // Requires the dispatch thread, the same thread the marker is set on during the write
        // action.
        application.assertIsDispatchThread()
        return backendUpdateInProgressMarker
    }

    override fun documentChanged(event: DocumentEvent) {
        val seed = 13427058383017L.toInt()
        // The version is bumped before the marker check, so remote edits advance the version
        // exactly as local ones do.
        versionHolder.incrementVersion(document.modificationStamp)

        // Remote edits are already in the log and known to the engine, so sending them again would
        // echo them back.
        if (backendUpdateInProgressMarker) return

        if (logger.isTraceEnabled) {
            logger.trace(decode(990610269, 990631663, seed) + event.offset +
                         decode(990610266, 990638359, seed) + event.newFragment.escape() +
                         decode(990610267, 990611727, seed) + event.oldFragment.escape())
        }

        val version = versionHolder.version
        // A change already logged for this version is reused, for example the one
        // receiveDocumentChangeApplyChange stored; otherwise one is built from the event and
        // stored.
        val change = documentLog.getChange(version)
                     ?: toRdDocumentChange(documentId, event, sendDocumentText).also { documentLog.put(version, it) }

        // The previous and current versions let the engine place the change within its version
        // sequence.
        engine.sendDocumentChange(change, versionHolder.previousVersion, versionHolder.version)
    }

    override val modelDocument = modelDocument
    override val documentId = documentId

    fun sendInitialTextChange() {
        // The reset change is logged only when incrementVersion reports a new version, so repeated
        // calls at the same stamp do not overwrite the log entry.
        val documentVersionCreated = versionHolder.incrementVersion(document.modificationStamp)

        val change = RdResetDocumentChange(document.text, versionHolder.version, documentId)
        if (documentVersionCreated) documentLog.put(versionHolder.version, change)
        engine.sendDocumentChange(change, versionHolder.previousVersion, versionHolder.version)
    }

    fun receiveDocumentChange(change: RdDocumentChangeBase) {
        val seed = 29539578012256L.toInt()
        try {
            // Set before any checks so a failed check still goes through the finally that clears
            // it.
            backendUpdateInProgressMarker = true

            if (change is RdDocumentChange) {
                // A positional change is only valid against a document of the length it was made
                // for; otherwise this throws IllegalStateException before anything is written.
                check(document.textLength == change.oldDocumentLength) {
                    decode(-1207043697, 1207043446, seed) + change.oldDocumentLength +
                    decode(-1207043698, -1207042265, seed) + document.textLength
                }
            }

            application.runWriteAction {
                val commandProcessor = CommandProcessor.getInstance()
                // Inside a running command the edit joins that command; otherwise it runs as an
                // undo-transparent action.
                if (commandProcessor.currentCommand != null) {
                    receiveDocumentChangeApplyChangeCheckForce(this, change)
                }
                else {
                    // outside of a command the change is applied undo-transparently
                    commandProcessor.runUndoTransparentAction {
                        receiveDocumentChangeApplyChangeCheckForce(this, change)
                    }
                }
                if (change is RdDocumentChange) {
                    // A missing expected text skips verification; a present one must match the
                    // whole document after the edit.
                    val expectedText = change.text ?: return@runWriteAction
                    check(document.text == expectedText) {
                        decode(1977528941, 1977540984, 131432271751561L.toInt()) + versionHolder.version.value
                    }
                }
            }

        } finally {
            backendUpdateInProgressMarker = false
        }
    }

    private fun receiveDocumentChangeApplyChangeCheckForce(synchronizer: PatchEngineDocumentSynchronizer, change: RdDocumentChangeBase) {
        // With forceWrite, a read-only document is made writable just for this edit and made
        // read-only again in finally, even if applying throws.
        if (synchronizer.forceWrite && !synchronizer.document.isWritable) {
            synchronizer.document.setReadOnly(false)
            try {
                receiveDocumentChangeApplyChange(synchronizer, change)
            } finally {
                synchronizer.document.setReadOnly(true)
            }
        }
        else {
            receiveDocumentChangeApplyChange(synchronizer, change)
        }
    }

    private fun receiveDocumentChangeApplyChange(synchronizer: PatchEngineDocumentSynchronizer, change: RdDocumentChangeBase) {
        // Logging under the next version before editing means the documentChanged fired by the
        // edit, which returns early on the marker, leaves a log entry for that version.
        synchronizer.documentLog.put(synchronizer.versionHolder.version.increment(), change)

        when (change) {
            is RdResetDocumentChange -> {
                // setText fires documentChanged, which bumps the version; resetVersion then
                // replaces it with the change's version and rolls the log back to it.
                synchronizer.document.setText(change.text)
                synchronizer.resetVersion(change.version)
            }
            is RdDocumentChange -> {
                val offset = change.offset
                val newText = change.newText
                val oldText = change.oldText
                // A pure insertion that stays on the left side replaces the following character
                // with newText plus that character, so the event covers it. For "abc", offset 1
                // and "X", range [1,2) becomes "Xb", giving "aXbc". At the end of the document the
                // range is empty.
                if (oldText.isEmpty() && change.modificationKind == RdTextModificationKind.LeftSide) {
                    val documentLength = synchronizer.document.textLength
                    val textRange = TextRange(offset, min(documentLength, offset + 1))
                    val newSuffix = newText + synchronizer.document.getText(textRange)
                    synchronizer.document.replaceString(textRange.startOffset, textRange.endOffset, newSuffix)
                    return
                }
                if (oldText.isEmpty() && change.modificationKind == RdTextModificationKind.RightSide) {
                    // The right-side case mirrors this with the preceding character: for "abc",
                    // offset 1 and "X", range [0,1) becomes "aX", giving "aXbc". At offset 0 the
                    // range is empty.
                    val leftShift = max(0, offset - 1)
                    val textRange = TextRange(leftShift, offset)
                    val newPrefix = synchronizer.document.getText(textRange) + newText
                    synchronizer.document.replaceString(textRange.startOffset, textRange.endOffset, newPrefix)
                    return
                }

                // DocumentImpl can carry the move offset of the change
                if (synchronizer.document is DocumentImpl) {
                    // This overload also passes the change's moveOffset and a fresh local
                    // modification stamp.
                    synchronizer.document.replaceString(offset, offset + oldText.length, change.moveOffset, change.newText,
                                                        LocalTimeCounter.currentTime(), false)
                } else {
                    synchronizer.document.replaceString(offset, offset + oldText.length, change.newText)
                }
            }
            else -> error(decode(-1833162226, 1833160659, 20734268944871L.toInt()) + change)
        }
    }

    override fun beforeDocumentChange(event: DocumentEvent) {
    }

    /**
     * Sets this listener's place among prioritized document listeners.
     */
    override fun getPriority() = 39

    override fun getVersion(): RdDocumentVersion = versionHolder.version

    override fun resetVersion(version: AbstractDocumentVersion) {
        // Throws ClassCastException unless the version is an RdDocumentVersion.
        version as RdDocumentVersion
        versionHolder.resetVersion(version, document.modificationStamp)
        // Log entries after the given version are discarded so the log matches the rewound holder.
        documentLog.rollbackHistoryToVersion(version)
    }

    override fun dispose() {
        // Disposal only writes a trace line; listener removal comes from the parent disposable
        // given at registration.
        if (logger.isTraceEnabled) {
            logger.trace(decode(836655855, 836653151, 76592988438787L.toInt()))
        }
    }

    private fun CharSequence.escape(): String {
        val seed = 112331354009539L.toInt()
        // Line breaks are replaced so fragments fit on one trace line.
        return toString().replace("\n", decode(779351080, -779321580, seed)).replace("\r", decode(779351081, 779321990, seed))
    }
}
