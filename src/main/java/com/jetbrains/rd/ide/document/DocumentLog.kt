/*
 * Keeps a history of document changes keyed by version, ordered by the version's numeric value,
 * and trims it from either end. Callers add changes with put and look them up with contains or
 * getChange. Advancing lastKnownVersion through updateLastKnownVersion drops every change older
 * than that version, while rollbackHistoryToVersion drops every change newer than a given one.
 * Iteration walks the retained changes from oldest to newest. Log and error texts come from an
 * encoded string table in the companion object, which decrypt decodes on first use.
 */
package com.jetbrains.rd.ide.document

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.trace
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentVersion
import java.util.TreeMap

private val logger = Logger.getInstance(DocumentLog::class.java)

open class DocumentLog : Iterable<Map.Entry<RdDocumentVersion, RdDocumentChangeBase>> {
    // The comparator looks only at value, so two version objects with the same value count as one
    // key. Ordering, lookups and put's duplicate check all rely on this.
    private val history : TreeMap<RdDocumentVersion, RdDocumentChangeBase> = TreeMap<RdDocumentVersion, RdDocumentChangeBase> { o1, o2 -> o1.value.compareTo(o2.value) }
    var lastKnownVersion : RdDocumentVersion = initialDocVersion
        private set

    open fun updateLastKnownVersion(newVersion : RdDocumentVersion) {
        // The version only moves forward, so an equal or lower value is ignored and nothing is
        // trimmed. For example, going from 5 to 7 trims every entry below 7.
        if (lastKnownVersion.value < newVersion.value) {
            lastKnownVersion = newVersion
            shrinkHistory(lastKnownVersion)
        }
    }

    operator fun contains(version : RdDocumentVersion) : Boolean {
        return history.containsKey(version)
    }

    fun getChange(version : RdDocumentVersion) : RdDocumentChangeBase? {
        return history[version]
    }

    fun put(version : RdDocumentVersion, evt : RdDocumentChangeBase) {
        // A second change for a version value that is already present throws
        // IllegalArgumentException and leaves the stored entry unchanged.
        require(!history.containsKey(version)) { decrypt(482730810 - 36636, 482730810 - 56239, 42837521135927L.toInt()) + version }
        history[version] = evt
    }

    // drops the oldest entries until the first one that is not older than lastKnownVersion
    private fun shrinkHistory(lastKnownVersion : RdDocumentVersion) {
        var shrinked = 0
        val it = history.keys.iterator()
        while (it.hasNext()) {
            // With values 3, 5 and 8 and lastKnownVersion 5, this removes 3 and stops at 5, so the
            // entry at the known version itself is kept.
            if (it.next().value >= lastKnownVersion.value) break
            // Removing through the key-set iterator also removes the map entry, without a
            // ConcurrentModificationException.
            it.remove()
            shrinked++
        }
        // The message lambda runs only when trace logging is enabled.
        if (shrinked > 0) logger.trace {
            decrypt(324136110 - 433, 324136110 + 1141, 39217022257110L.toInt()) + lastKnownVersion +
                decrypt(324136110 - 434, -324136110 - 307, 39217022257110L.toInt()) + shrinked +
                decrypt(324136110 - 443, 324136110 - 25337, 39217022257110L.toInt()) + history.size
        }
    }

    // drops the newest entries until the first one that is not newer than v
    open fun rollbackHistoryToVersion(v: RdDocumentVersion) {
        var removed = 0
        val it = history.descendingKeySet().iterator()
        while (it.hasNext()) {
            // With values 3, 5 and 8 and v = 5, only 8 is removed. v need not be present: v = 6
            // also removes only 8.
            if (it.next().value <= v.value) break
            it.remove()
            removed++
        }
        if (removed > 0) logger.trace {
            decrypt(574086600 - 39287, 574086600 - 45494, 89558084020598L.toInt()) + v +
                decrypt(574086600 - 39288, 574086600 - 30076, 89558084020598L.toInt()) + removed +
                decrypt(574086600 - 39281, 574086600 - 31529, 89558084020598L.toInt()) + history.size
        }
    }

    // Entries come back in ascending version order.
    override fun iterator(): Iterator<Map.Entry<RdDocumentVersion, RdDocumentChangeBase>> = history.entries.iterator()

    companion object {
        // per-position xor values used when unpacking the encoded string table
        private val SALTS = intArrayOf(66, 5, 65, 19, 114, 121, 64)

        // substitution table indexed by the first char of an encoded string
        private val SHIFTS = intArrayOf(
            202, 172, 116, 182, 110, 16, 89, 126, 79, 32,
            210, 37, 121, 48, 220, 232, 19, 108, 56, 27,
            253, 224, 163, 35, 144, 177, 231, 15, 219, 99,
            115, 161, 252, 171, 117, 53, 75, 131, 60, 103,
            176, 213, 167, 238, 22, 216, 141, 186, 52, 248,
            209, 127, 226, 139, 137, 55, 155, 134, 50, 251,
            222, 140, 246, 109, 153, 118, 228, 10, 212, 191,
            179, 91, 194, 247, 65, 17, 4, 162, 101, 68,
            148, 208, 106, 1, 189, 112, 221, 40, 188, 199,
            142, 157, 125, 49, 255, 87, 225, 93, 59, 114,
            9, 201, 195, 122, 0, 38, 180, 111, 133, 21,
            136, 207, 18, 97, 120, 51, 198, 218, 138, 63,
            30, 45, 96, 64, 149, 168, 249, 147, 183, 74,
            193, 184, 3, 244, 77, 8, 154, 234, 62, 158,
            69, 70, 7, 173, 174, 61, 78, 146, 217, 223,
            100, 71, 76, 83, 197, 152, 23, 12, 242, 170,
            205, 113, 233, 119, 132, 11, 85, 235, 236, 239,
            88, 102, 42, 204, 250, 203, 94, 215, 54, 190,
            143, 46, 72, 124, 73, 57, 90, 84, 128, 36,
            43, 192, 92, 165, 237, 13, 58, 227, 95, 25,
            178, 123, 80, 47, 28, 164, 130, 156, 160, 6,
            243, 145, 230, 26, 211, 229, 29, 104, 196, 254,
            169, 245, 214, 105, 185, 44, 159, 241, 24, 34,
            150, 66, 200, 151, 240, 31, 14, 81, 166, 175,
            206, 107, 39, 181, 135, 187, 86, 5, 82, 2,
            20, 67, 98, 41, 33, 129
        )

        // There is one cache slot per table entry, filled lazily by decrypt.
        private val decryptedStrings = arrayOfNulls<String>(14)
        private val encryptedStrings: Array<String?>

        init {
            val strings = arrayOfNulls<String>(14)
            var count = 0
            // each blob is a sequence of segments, every segment after the first is prefixed with its length
            for ((blob, firstLength, blobKey) in arrayOf(Triple("", 10, 54), Triple("", 12, 125))) {
                var length = firstLength
                var pos = 0
                while (true) {
                    val chars = blob.substring(pos, pos + length).toCharArray()
                    for (j in chars.indices) {
                        // Each char is xored with blobKey xor SALTS[j % 7], so the salt repeats
                        // every seven positions.
                        chars[j] = (chars[j].code xor (blobKey xor SALTS[j % 7])).toChar()
                    }
                    strings[count++] = String(chars).intern()
                    pos += length
                    if (pos >= blob.length) break
                    // After the first segment, each segment's length is the code of the char at
                    // pos, and that char is skipped.
                    length = blob[pos].code
                    pos++
                }
            }
            encryptedStrings = strings
        }

        // decodes an entry of the string table on first use and caches the result
        private fun decrypt(id: Int, seed: Int, key: Int): String {
            // The index combines id, key and a fixed constant, keeping the low 16 bits. The result
            // must land inside the 14-entry table.
            val index = (id xor key xor -0x52d3) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                // The shift is picked from SHIFTS by the low byte of the first encoded char.
                val shift = SHIFTS[chars[0].code and 0xff]
                val mixed = seed xor key
                // The even and odd starting keys are the low byte and the second byte of seed xor
                // key, each minus shift and wrapped into 0..255. For example, a low byte of 10
                // with a shift of 30 gives -20, which wraps to 236.
                var even = (mixed and 0xff) - shift
                if (even < 0) {
                    even += 256
                }
                var odd = ((mixed and 0xffff) ushr 8) - shift
                if (odd < 0) {
                    odd += 256
                }
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor even).toChar()
                        // The key is rotated right by three bits within a byte, then xored with
                        // the decoded char, so each char depends on all earlier chars of the same
                        // parity. For example, a key of 1 rotates to 32.
                        even = (((even ushr 3) or (even shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor odd).toChar()
                        odd = (((odd ushr 3) or (odd shl 5)) xor chars[j].code) and 0xff
                    }
                }
                // The decoded text is cached, so later calls with the same index return it without
                // decoding again.
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }
}
