/*
 * Stores per-client markup contributors in document and editor user data and exposes them as
 * extension properties that look up the current ClientId. It also has helpers that suppress a
 * document's markup synchronization, either for a caller-owned lifetime or for the duration of a
 * block. Key names and error messages come from decryptString, which decodes entries of the table
 * built by buildStringTable and caches the results in decryptedStrings. Both arrays and
 * DECRYPT_TABLE are declared above the keys, so they are initialized before any key is created.
 */
@file:JvmName("BackendMarkupHostKt")

package com.jetbrains.rdserver.daemon

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.HashMap

/**
 * Holds the 13 encoded entries and is filled when the file initializes.
 */
private val encryptedStrings: Array<String?> = buildStringTable()
/**
 * Caches decoded entries at the same indices as the table; a null slot means that entry has not
 * been decoded yet.
 */
private val decryptedStrings: Array<String?> = arrayOfNulls(0xd)

// Per-string shift derived from the first character of an encoded entry
private val DECRYPT_TABLE = intArrayOf(
  99, 31, 41, 58, 190, 91, 53, 143, 129, 194,
  1, 87, 74, 171, 131, 247, 204, 18, 34, 105,
  97, 185, 133, 60, 219, 202, 140, 161, 237, 84,
  163, 76, 243, 148, 182, 255, 206, 98, 167, 212,
  19, 117, 66, 109, 68, 154, 6, 239, 209, 122,
  127, 177, 126, 70, 244, 20, 108, 112, 124, 170,
  95, 227, 184, 114, 36, 215, 116, 88, 125, 79,
  7, 147, 45, 179, 52, 113, 246, 4, 86, 44,
  220, 5, 121, 160, 24, 55, 226, 138, 144, 142,
  11, 236, 48, 172, 119, 37, 89, 59, 166, 245,
  159, 40, 175, 254, 100, 136, 82, 205, 21, 123,
  134, 242, 155, 78, 221, 186, 162, 141, 15, 145,
  232, 32, 168, 164, 80, 191, 38, 118, 92, 153,
  225, 234, 230, 43, 72, 71, 27, 156, 173, 150,
  248, 51, 135, 3, 49, 110, 146, 211, 81, 128,
  238, 17, 229, 25, 193, 233, 61, 195, 120, 152,
  35, 252, 67, 176, 93, 214, 30, 218, 103, 56,
  222, 65, 208, 0, 130, 9, 69, 151, 23, 115,
  207, 111, 22, 228, 217, 198, 96, 102, 231, 46,
  90, 158, 62, 216, 29, 8, 181, 199, 26, 50,
  83, 149, 14, 250, 241, 251, 174, 2, 13, 107,
  64, 187, 33, 223, 210, 253, 169, 183, 77, 235,
  28, 192, 39, 189, 200, 132, 188, 165, 203, 63,
  249, 10, 139, 197, 196, 213, 75, 157, 94, 137,
  73, 42, 224, 104, 57, 47, 201, 16, 240, 54,
  180, 178, 106, 101, 12, 85
)

/**
 * Each ClientId maps to its own contributor, so several clients can hold contributors on the same
 * document.
 */
internal val DOCUMENT_CONTRIBUTOR_KEY = Key.create<HashMap<ClientId, BackendMarkupModelContributor>>(decryptString(797823090 - 6411, -797823090 - 658, 101094142381135L.toInt()))
internal val EDITOR_CONTRIBUTOR_KEY = Key.create<HashMap<ClientId, BackendEditorMarkupModelContributor>>(decryptString(797823090 - 6413, -797823090 - 8904, 101094142381135L.toInt()))

val Document.markupModelContributor: BackendMarkupModelContributor?
  get() {
    // A document with no map yet yields null instead of failing, and the lookup uses
    // ClientId.current, so the same document can return different contributors in different client
    // contexts.
    val map = getUserData(DOCUMENT_CONTRIBUTOR_KEY) ?: return null
    return map[ClientId.current]
  }

val Editor.markupModelContributor: BackendEditorMarkupModelContributor?
  get() {
    val map = getUserData(EDITOR_CONTRIBUTOR_KEY) ?: return null
    return map[ClientId.current]
  }

/**
 * Suppresses markup synchronization of this editor's document
 * for the duration of execution of [block].
 */
@Suppress("EXPERIMENTAL_API_USAGE")
suspend inline fun Editor.suppressMarkupSynchronization(reason: String, crossinline block: suspend () -> Unit) {
  // Throws before any suppression starts when the current client has no contributor for the
  // document.
  val contributor = this.document.markupModelContributor
                    ?: error(decryptString(-1175828970 - -(-8707).toChar().code, -1175828970 - -(-17342).toChar().code, 542341635889L.toInt()))
  // A fresh lifetime is created for this call, and terminating it in finally runs even when block
  // throws.
  LifetimeDefinition().let { ld ->
    try {
      val lifetime = ld.lifetime
      contributor.suppressor.suppress(lifetime, reason)
      block()
    }
    finally {
      ld.terminate()
    }
  }
}

/**
 * Suppresses markup synchronization of this editor's document
 * for the duration of [lifetime].
 */
fun Editor.suppressMarkupSynchronization(lifetime: Lifetime, reason: String) {
  val contributor = this.document.markupModelContributor
                    ?: error(decryptString(310766970 + (-11496).toChar().code, 310898040 - (-4087).toChar().code, 87127395761077L.toInt()))
  // The caller owns the lifetime here, so its end is up to the caller.
  contributor.suppressor.suppress(lifetime, reason)
}

// Builds the table of encoded strings
private fun buildStringTable(): Array<String?> {
  val strings = arrayOfNulls<String>(0xd)
  var i = 0
  var str = ""
  var length = str.length
  var n = 6
  var m = -1
  var key = 0x2a
  var secondPart = false
  while (true) {
    m++
    val chars = str.substring(m, m + n).toCharArray()
    var k = 0
    do {
      // Each char is XORed with the pass key combined with one of seven masks chosen by its
      // position modulo 7; for example, position 8 uses the mask for 1.
      chars[k] = (chars[k].code xor (key xor when (k % 7) {
        0 -> 0x7c
        1 -> 0x7d
        2 -> 0x52
        3 -> 0x63
        4 -> 0x59
        5 -> 0x60
        else -> 0x4c
      })).toChar()
      k++
    } while (k < chars.size)
    strings[i++] = String(chars).intern()
    // The char just after a chunk gives the length of the next chunk, and the m++ at the loop
    // start steps over that length char.
    m += n
    if (m < length) {
      n = str[m].code
      continue
    }
    // The second pass restarts with its own key and a first chunk length of 30, and finishing it
    // ends the loop.
    if (secondPart)
      break
    str = ""
    length = str.length
    n = 0x1e
    m = -1
    key = 0x54
    secondPart = true
  }
  return strings
}

// Decodes an entry of the string table and caches the result
@PublishedApi
internal fun decryptString(indexKey: Int, cipherKey: Int, seed: Int): String {
  // The low 16 bits of indexKey xor seed xor a fixed mask select the slot, so callers pass number
  // pairs rather than an index.
  val index = (indexKey xor seed xor 0xffffbb21.toInt()) and 0xffff
  if (decryptedStrings[index] == null) {
    val chars = encryptedStrings[index]!!.toCharArray()
    // The low byte of the first encoded char selects a shift from DECRYPT_TABLE, which is
    // subtracted from both starting keys.
    val shift = DECRYPT_TABLE[chars[0].code and 0xff]
    val mixed = cipherKey xor seed
    // The low byte of cipherKey xor seed starts the even-position key and the next byte starts the
    // odd-position key, each wrapped into 0..255; for example, a byte of 5 with a shift of 20
    // gives 241.
    var evenKey = (mixed and 0xff) - shift
    if (evenKey < 0) {
      evenKey += 256
    }
    var oddKey = ((mixed and 0xffff) ushr 8) - shift
    if (oddKey < 0) {
      oddKey += 256
    }
    for (i in chars.indices) {
      if (i % 2 == 0) {
        chars[i] = (chars[i].code xor evenKey).toChar()
        // The key is rotated right by 3 within 8 bits and XORed with the decoded char, so each
        // char depends on every earlier char of the same parity.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
      }
      else {
        chars[i] = (chars[i].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
      }
    }
    // Later calls that resolve to this slot return the cached string without decoding it again.
    decryptedStrings[index] = String(chars).intern()
  }
  return decryptedStrings[index]!!
}
