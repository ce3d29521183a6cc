/*
 * When an RdPatch asks for it, each of its expected editors that this host can resolve gets the
 * caret-shift-on-whitespace flag while the block runs, and the flag is cleared in a finally step
 * even if the block throws. A private routine unmasks a length-prefixed string table into a
 * two-slot array.
 */
package com.jetbrains.rdserver.document

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rdserver.editors.BackendEditorHost

private val logger = logger<BackendPatchExecutorDelegate>()

private val retryMessage: String = decodeStrings("")[1]!!

/**
 * Decodes the string table of this file: every entry is XOR-masked with a position-dependent key,
 * the first entry has a fixed length of 26, each following one is prefixed by a length char.
 */
private fun decodeStrings(encoded: String): Array<String?> {
  val keys = intArrayOf(107, 104, 25, 89, 52, 98, 80)
  val decoded = arrayOfNulls<String>(2)
  var count = 0
  var segmentLength = 26
  var position = -1
  while (true) {
    position++
    val chars = encoded.substring(position, position + segmentLength).toCharArray()
    for (index in chars.indices) {
      // The mask cycles through the seven keys by index, restarting for each segment.
      chars[index] = (chars[index].code xor (109 xor keys[index % 7])).toChar()
    }
    decoded[count++] = String(chars).intern()
    position += segmentLength
    if (position >= encoded.length) {
      return decoded
    }
    // The char after a segment holds the next length; with a first segment of 26, it sits at 26,
    // and position++ starts the next segment at 27.
    segmentLength = encoded[position].code
  }
}

private inline fun BackendEditorHost.setEditorSettings(patch: RdPatch, block: () -> Unit) {
  try {
    if (patch.disableCaretShiftOnWhitespace) {
      patch.expectedEditorIds.forEach {
        tryGetOwnRemoteEditor(it)?.let { editor ->
          editor.putUserData(EditorImpl.DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION, true)
        }
      }
    }
    block()
  } finally {
    // Editors are looked up again here, so one that no longer resolves is simply skipped.
    if (patch.disableCaretShiftOnWhitespace) {
      patch.expectedEditorIds.forEach {
        tryGetOwnRemoteEditor(it)?.let { editor ->
          editor.putUserData(EditorImpl.DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION, null)
        }
      }
    }
  }
}
