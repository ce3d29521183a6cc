/*
 * Declares a pluggable source of highlighter extensions: each implementation, looked up through
 * EP_NAME, turns a client session, range marker, contributor and highlighter model into a list of
 * HighlighterExtension values.
 */
package com.jetbrains.rdserver.daemon

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.ex.RangeMarkerEx
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.HighlighterExtension
import com.jetbrains.rd.ide.model.HighlighterModel

interface BackendHighlighterExtensionsProvider {
  fun getExtensions(session: ClientAppSession, rangeMarker: RangeMarkerEx, contributor: BackendMarkupModelContributor, model: HighlighterModel): List<HighlighterExtension>

  companion object {
    val EP_NAME = ExtensionPointName<BackendHighlighterExtensionsProvider>(decode(""))

    // XOR-decodes an obfuscated string literal
    private fun decode(encoded: String): String {
      val chars = encoded.toCharArray()
      for (i in chars.indices) {
        // The key cycles every seven characters, and each character is XORed with 79 xor that key,
        // so running the same function twice returns the input.
        val key = when (i % 7) {
          0 -> 30
          1 -> 36
          2 -> 73
          3 -> 59
          4 -> 22
          5 -> 113
          else -> 126
        }
        chars[i] = (chars[i].code xor (79 xor key)).toChar()
      }
      // Interning lets equal names share one String instance.
      return String(chars).intern()
    }
  }
}
