/*
 * Handles a remote request to run an IDE action in an editor owned by the session. It replies
 * through the consumer with either a failure response or a patch response, each tagged with the
 * request id. execute resolves the action and then the editor, and builds an event from the
 * editor's data context. For the duration of the call it suppresses markup under an owner id made
 * for this request. It runs the action inside the patch engine's bulk update and sends back what
 * that update returns. Every message and id text comes from the companion's string table: init
 * fills encodedStrings once, and decodeString unmasks a slot on first use and caches it.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.jetbrains.rd.ide.model.RdCallEditorActionRequest
import com.jetbrains.rd.ide.model.RdFailureResponse
import com.jetbrains.rd.ide.model.RdPatchResponse
import com.jetbrains.rd.ide.model.RdResponse
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.daemon.markupModelContributor
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.requests.BackendAsyncRequestDelegate
import com.jetbrains.rdserver.requests.BackendPatchEngine

private val logger = Logger.getInstance(BackendEditorActionExecutorDelegate::class.java)

class BackendEditorActionExecutorDelegate : BackendAsyncRequestDelegate<RdCallEditorActionRequest> {
  override suspend fun execute(session: RemoteProjectSession, request: RdCallEditorActionRequest, consumer: (RdResponse) -> Unit) {
    // Keeps only the low 32 bits of the long; the same key is passed to every decodeString call in
    // this method.
    val key = 110770339769591L.toInt()
    val id = request.id
    val actionId = request.actionId

    // The check skips decoding and concatenating the message when trace logging is off.
    if (logger.isTraceEnabled) {
      logger.trace(decodeString(-1161764220, -1161758216, key) + actionId)
    }

    val action = ActionManager.getInstance().getAction(actionId)
    // An unknown action id ends the request with a failure before any editor lookup.
    if (action == null) {
      consumer(RdFailureResponse(decodeString(-1161764219, -1161760863, key) + actionId +
                                 decodeString(-1161764218, -1161764589, key), id))
      return
    }

    val textControlId = request.editorId
    // Null when the id names no editor this session owns, which also ends the request with a
    // failure.
    val editor = BackendEditorHost.getInstance(session).tryGetOwnRemoteEditor(textControlId)
    if (editor == null) {
      consumer(RdFailureResponse(decodeString(-1161764217, -1161775674, key) + textControlId, id))
      return
    }

    val dataContext = EditorUtil.getEditorDataContext(editor)
    // No input event is attached, so the action sees only the place text and the editor's data
    // context.
    val event = AnActionEvent.createFromAnAction(action, null, decodeString(-1161764223, -1161763359, key), dataContext)

    // Appending the request id gives each request its own suppression owner, so concurrent
    // requests do not share one.
    val specialOwnerId = decodeString(-1161764221, -1161774957, key) + id
    // error throws IllegalStateException when the document has no contributor; this happens before
    // any suppression is registered.
    val contributor = editor.document.markupModelContributor
                      ?: error(decodeString(-1161764211, -1161764843, key))
    // Markup from this owner stays suppressed until the patch has been handed to the consumer
    val definition = LifetimeDefinition()
    try {
      contributor.suppressor.suppress(definition.lifetime, specialOwnerId)
      val engine = BackendPatchEngine.getInstance(session.appSession)
      val patch = engine.executeBulkUpdate(editor) {
        ActionUtil.performDumbAwareWithCallbacks(action, event) {
          action.actionPerformed(event)
        }
      }
      consumer(RdPatchResponse(patch, id))
    }
    finally {
      // Runs on success and on exception, so the suppression never outlives this call.
      definition.terminate()
    }
  }

  companion object {
    /**
     * Seven values, cycled by character index modulo 7 in unpackStrings; the cycle restarts for
     * each chunk.
     */
    private val KEY_PATTERN = intArrayOf(44, 5, 111, 1, 62, 45, 58)

    /**
     * 256 entries, indexed by the low byte of an entry's first character; the value is subtracted
     * from both key bytes in decodeString.
     */
    private val CHAR_SHIFTS = intArrayOf(
      105, 211, 161, 76, 60, 30, 176, 247, 18, 14,
      62, 59, 181, 246, 254, 167, 3, 148, 10, 77,
      131, 253, 218, 67, 165, 13, 27, 111, 193, 251,
      0, 205, 104, 208, 240, 128, 227, 243, 188, 239,
      196, 32, 23, 189, 201, 66, 241, 226, 15, 113,
      120, 159, 169, 184, 130, 142, 24, 255, 106, 22,
      191, 195, 70, 190, 207, 180, 28, 41, 135, 84,
      250, 12, 95, 63, 186, 217, 209, 9, 156, 11,
      219, 137, 125, 47, 83, 150, 69, 101, 213, 194,
      112, 61, 199, 172, 35, 145, 215, 36, 238, 2,
      4, 86, 252, 216, 117, 149, 21, 57, 127, 139,
      200, 109, 85, 64, 155, 221, 34, 6, 152, 235,
      151, 157, 121, 231, 42, 132, 197, 144, 45, 122,
      92, 115, 162, 46, 39, 73, 244, 25, 116, 43,
      53, 90, 20, 103, 222, 230, 228, 71, 185, 31,
      192, 173, 143, 97, 154, 65, 5, 33, 174, 214,
      99, 133, 72, 220, 223, 107, 245, 79, 19, 16,
      187, 141, 123, 202, 50, 37, 242, 80, 212, 170,
      206, 126, 203, 110, 55, 153, 166, 98, 91, 232,
      225, 94, 38, 119, 48, 96, 93, 233, 118, 229,
      160, 82, 248, 52, 129, 136, 49, 164, 146, 17,
      29, 236, 75, 54, 1, 204, 68, 87, 224, 40,
      100, 102, 178, 237, 179, 249, 58, 183, 171, 114,
      89, 175, 56, 8, 124, 147, 198, 177, 134, 78,
      182, 163, 234, 108, 158, 88, 51, 138, 168, 44,
      26, 210, 81, 74, 7, 140)

    /**
     * Both tables have 11 slots, so every slot computed by decodeString must fall in 0..10.
     */
    private val encodedStrings = arrayOfNulls<String>(11)
    private val decodedStrings = arrayOfNulls<String>(11)

    init {
      val count = unpackStrings("", 43, 57, 0)
      // Starts at the count returned by the first call, so the second blob fills the slots after
      // the first.
      unpackStrings("", 30, 105, count)
    }

    // Splits a packed blob into length-prefixed chunks and unmasks each chunk
    private fun unpackStrings(blob: String, firstLength: Int, key: Int, start: Int): Int {
      var count = start
      var pos = 0
      // Only the first chunk length comes from the caller; each later length is read from the
      // character right after the previous chunk.
      var length = firstLength
      while (true) {
        val chars = blob.substring(pos, pos + length).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (key xor KEY_PATTERN[i % 7])).toChar()
        }
        encodedStrings[count++] = String(chars).intern()
        pos += length
        // Returns the next free slot once the blob is used up, which is what init chains on.
        if (pos >= blob.length) {
          return count
        }
        length = blob[pos].code
        pos++
      }
    }

    // Resolves an entry of the packed string table, caching the result
    private fun decodeString(index: Int, seed: Int, key: Int): String {
      // The slot is the index XOR the key XOR 0xe73, masked to 16 bits.
      val slot = (index xor key xor 0xe73) and 0xffff
      // Each slot is decoded at most once; later calls return the cached string.
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      val shift = CHAR_SHIFTS[chars[0].code and 0xff]
      val mixed = seed xor key
      // Wraps into 0..255: for example, a low byte of 10 with a shift of 20 gives -10, which
      // becomes 246.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      // The odd key is built the same way from bits 8 to 15 of the mixed seed.
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // Rotates the 8-bit key right by 3 and XORs in the decoded character; for example, key 1
          // becomes 32 before the XOR. Each character therefore depends on the earlier characters
          // of the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
