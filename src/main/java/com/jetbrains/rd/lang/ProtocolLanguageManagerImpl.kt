/*
 * Keeps a two-way mapping between backend RdLanguage values and IDE language ids in two hash maps,
 * which the constructor fills from extension beans and which addAssociation and the name lookup in
 * toIdeaLanguage extend later. The extension point name and the log message pieces come from
 * decodeString. It reads a packed entry from STRINGS, unmasks it with keys built from its three
 * arguments, and caches the result per slot. The companion fills STRINGS once, during class
 * initialization, so the table exists before any instance calls decodeString.
 */
package com.jetbrains.rd.lang

import com.intellij.lang.Language
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.RdLanguage

class ProtocolLanguageManagerImpl : ProtocolLanguageManager {
    companion object {
        /**
         * Holds 256 entries, so any low byte of a char can index it; the value read becomes the
         * seed that decodeString subtracts from both of its running keys.
         */
        private val KEY_TABLE = intArrayOf(
            61, 31, 91, 195, 229, 120, 210, 211, 170, 111,
            53, 4, 254, 147, 220, 176, 228, 207, 115, 187,
            188, 35, 25, 172, 242, 132, 105, 14, 21, 200,
            78, 148, 159, 99, 193, 179, 38, 72, 255, 249,
            92, 0, 140, 24, 186, 167, 171, 22, 252, 230,
            168, 6, 163, 126, 151, 100, 194, 43, 122, 238,
            197, 108, 177, 180, 232, 101, 59, 103, 77, 205,
            123, 124, 216, 106, 50, 82, 240, 206, 96, 119,
            224, 48, 203, 46, 149, 236, 10, 65, 94, 36,
            26, 233, 30, 181, 162, 102, 190, 16, 76, 89,
            52, 51, 161, 189, 160, 93, 199, 56, 42, 44,
            185, 29, 204, 109, 27, 154, 9, 62, 150, 1,
            135, 137, 164, 246, 243, 212, 219, 215, 49, 3,
            152, 84, 79, 153, 64, 251, 70, 130, 221, 107,
            33, 128, 247, 146, 237, 196, 178, 183, 225, 97,
            231, 184, 192, 139, 133, 191, 69, 182, 32, 116,
            175, 74, 87, 138, 37, 75, 244, 104, 17, 227,
            235, 125, 57, 118, 156, 131, 90, 23, 20, 2,
            141, 253, 127, 18, 112, 245, 202, 85, 68, 145,
            12, 63, 45, 174, 166, 143, 71, 208, 73, 60,
            241, 121, 157, 226, 88, 209, 239, 54, 110, 19,
            41, 155, 218, 250, 222, 217, 173, 234, 248, 39,
            55, 11, 201, 213, 214, 158, 165, 144, 8, 136,
            198, 5, 95, 58, 67, 83, 129, 40, 134, 169,
            86, 142, 81, 34, 80, 66, 98, 15, 47, 113,
            114, 117, 223, 7, 28, 13
        )

        /**
         * Cycled by character position (j % 7) and combined with the segment key in unpackSegment,
         * so position 8 uses the entry at index 1.
         */
        private val CHUNK_MASK = intArrayOf(19, 49, 1, 96, 70, 25, 119)

        /**
         * Companion initializers run in declaration order, and unpackSegment reads CHUNK_MASK, so
         * this declaration must stay below the mask tables.
         */
        private val STRINGS: Array<String?> = unpackStrings()
        /**
         * Has the same ten slots as STRINGS; decodeString fills a slot the first time it decodes
         * that index and returns the cached value afterwards.
         */
        private val CACHE = arrayOfNulls<String>(10)

        private val LOG = Logger.getInstance(ProtocolLanguageManager::class.java)

        // Strings are kept packed as length-prefixed chunks and decoded once per chunk
        private fun unpackStrings(): Array<String?> {
            val strings = arrayOfNulls<String>(10)
            var count = 0
            // The second segment starts writing at the slot count the first one returns, so both
            // segments fill one array back to back.
            count = unpackSegment("", '#'.code, 98, strings, count)
            unpackSegment("", 18, 73, strings, count)
            return strings
        }

        /**
         * Chunks are laid out one after another, each preceded by a char whose code is its length,
         * except the first, whose length comes from firstLength; the function returns the next
         * free slot index.
         */
        private fun unpackSegment(packed: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
            var count = start
            var chunkLength = firstLength
            // Starting at -1 makes the increment at the top of the loop land on 0 for the first
            // chunk; for later chunks the same increment steps over the length char.
            var position = -1
            while (true) {
                position++
                val chars = packed.substring(position, position + chunkLength).toCharArray()
                var j = 0
                do {
                    // Each char is xored with key xor CHUNK_MASK[j % 7]; the do-while runs the
                    // body before it checks j, so it assumes the chunk is not empty.
                    chars[j] = (chars[j].code xor (key xor CHUNK_MASK[j % 7])).toChar()
                    j++
                } while (j < chars.size)
                into[count++] = String(chars).intern()
                // This moves position onto the length char of the next chunk, or to the end of
                // packed, which ends the loop.
                position += chunkLength
                if (position >= packed.length) {
                    return count
                }
                chunkLength = packed[position].code
            }
        }

        private fun decodeString(indexKey: Int, seedKey: Int, salt: Int): String {
            // The result must fall in 0..9 to address STRINGS and CACHE; any other value makes the
            // array access throw.
            val index = (indexKey xor salt xor 0x407a) and 0xffff
            if (CACHE[index] == null) {
                val chars = STRINGS[index]!!.toCharArray()
                val seed = KEY_TABLE[chars[0].code and 0xff]
                val mixed = seedKey xor salt
                // The low byte of seedKey xor salt, minus the seed, wrapped into 0..255; for
                // example, a low byte of 10 and a seed of 30 give -20, which becomes 236.
                var evenKey = (mixed and 0xff) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                // Built the same way from the second byte of the mixed value.
                var oddKey = ((mixed and 0xffff) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions each carry their own key. After a char is decoded, its
                // key is rotated right by 3 within 8 bits and xored with the decoded char, so each
                // output depends on the earlier chars of the same parity.
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                CACHE[index] = String(chars).intern()
            }
            return CACHE[index]!!
        }
    }

    private val EP_NAME = ExtensionPointName.create<ProtocolLanguageAssociationBean>(
        decodeString(1214269650, 1214277349, 51085555271848L.toInt()))

    private val backendToFrontendLanguageCache: MutableMap<RdLanguage, String> = HashMap()
    private val frontendToBackendLanguageCache: MutableMap<String, RdLanguage> = HashMap()

    init {
        // A bean that lacks either id throws at !!. The error is logged and the loop goes on with
        // the next bean, so one bad bean does not stop the others from registering.
        for (bean in EP_NAME.getExtensionList().asSequence()) {

            try {
                val backendLanguage = bean.backendLanguage!!
                val frontendLanguage = bean.frontendLanguage!!

                addAssociation(backendLanguage, frontendLanguage, bean.isDefault)
            } catch (t: Throwable) {
                LOG.error(t)
            }
        }
    }

    override fun toRdLanguage(language: Language): RdLanguage? {
        // Only a direct lookup; unlike toIdeaLanguage it has no fallback by name, so it returns
        // null until some association or name match has stored this id.
        return frontendToBackendLanguageCache[language.id]
    }

    override fun toIdeaLanguage(rdLanguage: RdLanguage): Language? {
        val languageId: String? = backendToFrontendLanguageCache[rdLanguage]
        if (null == languageId) {
            // Try indexing by name
            val language = Language.getRegisteredLanguages().find { it.id.equals(rdLanguage.name, ignoreCase = true) } ?: return null
            val id = language.id
            backendToFrontendLanguageCache[rdLanguage] = id
            // An existing reverse association keeps priority over one found by name.
            if (!frontendToBackendLanguageCache.containsKey(id)) {
                frontendToBackendLanguageCache[id] = rdLanguage
            }
            return language
        }

        val language = Language.findLanguageByID(languageId)
        // The cached id may name a language that is not registered; in that case the error is
        // logged and null is returned, and because the map entry stays, this repeats on every
        // call.
        if (language == null) {
            LOG.error(decodeString(924994522, 924998731, 138397656157092L.toInt()) + languageId +
                decodeString(924994523, 925000448, 138397656157092L.toInt()))
        }
        return language
    }

    override fun addAssociation(backendLanguageId: String, frontendLanguageId: String, isDefault: Boolean) {
        val backendLanguage = RdLanguage(backendLanguageId)

        // Default associations overwrite both directions, while non-default ones only fill absent
        // keys. For example, (A, x, false) and then (B, x, false) leave x mapped to A; a later (B,
        // x, true) remaps x to B and keeps A's entry pointing to x.
        if (isDefault) {
            frontendToBackendLanguageCache[frontendLanguageId] = backendLanguage
            backendToFrontendLanguageCache[backendLanguage] = frontendLanguageId
        } else {
            if (!frontendToBackendLanguageCache.containsKey(frontendLanguageId))
                frontendToBackendLanguageCache[frontendLanguageId] = backendLanguage

            if (!backendToFrontendLanguageCache.containsKey(backendLanguage))
                backendToFrontendLanguageCache[backendLanguage] = frontendLanguageId
        }
    }
}
