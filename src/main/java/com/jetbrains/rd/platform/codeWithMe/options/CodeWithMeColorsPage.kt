/*
 * Builds the Code With Me colour settings page, which lists six per-user marker and selection
 * attribute keys and previews them over plain-highlighted demo text. When the preview opens,
 * addCustomizations places one caret highlighter per user at fixed offsets from highlightersData
 * and, if a key is selected, draws a blinking border on that user's marker or selection.
 * getCustomizationAt maps a clicked offset back to the matching key name. Each customization pass
 * gets its own lifetime from lifetimes, and removeCustomizations ends it so that pass's
 * highlighters are disposed. Display names, demo text and tag names all come from decode, which
 * unmasks entries from a companion table and caches them per slot.
 */
package com.jetbrains.rd.platform.codeWithMe.options

import com.intellij.application.options.colors.ColorSettingsUtil
import com.intellij.application.options.colors.highlighting.HighlightData
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.impl.RangeMarkerImpl
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.fileTypes.PlainSyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.options.colors.AttributesDescriptor
import com.intellij.openapi.options.colors.ColorDescriptor
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.intellij.openapi.options.colors.ColorSettingsPage.PreviewCustomizer
import com.intellij.openapi.util.TextRange
import com.intellij.psi.codeStyle.DisplayPriority
import com.intellij.psi.codeStyle.DisplayPrioritySortable
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RemoteCaretData
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.platform.codeWithMe.carets.RemoteCaretHighlighterRenderer
import com.jetbrains.rd.platform.codeWithMe.control.CodeWithMeColors
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import java.awt.Point
import javax.swing.Icon

class CodeWithMeColorsPage: ColorSettingsPage, DisplayPrioritySortable, ColorSettingsPage.PreviewCustomizer {

  /**
   * Each call to addCustomizations takes a new lifetime from this sequence, and
   * removeCustomizations terminates the current one; highlighters are tied to these lifetimes.
   */
  private val lifetimes = SequentialLifetimes(Lifetime.Eternal)

  override fun getDisplayName() = CodeWithMePlatformBundle.message(decode(-329772120 - 32354, 329772120 + 32422, 48631584899555L.toInt()))

  override fun getIcon(): Icon? = null

  fun to(name: String, key: TextAttributesKey) : AttributesDescriptor = AttributesDescriptor(name, key)

  /**
   * Returns twelve descriptors, the six markers first and then the six selections. Each display
   * name is a bundle message whose key comes from decode, and all twelve calls share one salt.
   */
  override fun getAttributeDescriptors(): Array<AttributesDescriptor> {
    val seed = 112541304528338L.toInt()
    return arrayOf(
      to(CodeWithMePlatformBundle.message(decode(276426630 + 55788, -276426630 - 38027, seed)), CodeWithMeColors.USER_1_MARKER),
      to(CodeWithMePlatformBundle.message(decode(276426630 + 55789, 276426630 + 38918, seed)), CodeWithMeColors.USER_2_MARKER),
      to(CodeWithMePlatformBundle.message(decode(276426630 + 55786, 276426630 + 59611, seed)), CodeWithMeColors.USER_3_MARKER),
      to(CodeWithMePlatformBundle.message(decode(276426630 + 55787, 276426630 + 38641, seed)), CodeWithMeColors.USER_4_MARKER),
      to(CodeWithMePlatformBundle.message(decode(276426630 + 55784, 276426630 + 43656, seed)), CodeWithMeColors.USER_5_MARKER),
      to(CodeWithMePlatformBundle.message(decode(276426630 + 55785, 276426630 + 44234, seed)), CodeWithMeColors.USER_6_MARKER),

      to(CodeWithMePlatformBundle.message(decode(276426630 + 55782, 276426630 + 62495, seed)), CodeWithMeColors.USER_1_SELECTION),
      to(CodeWithMePlatformBundle.message(decode(276426630 + 55783, 276426630 + 47869, seed)), CodeWithMeColors.USER_2_SELECTION),
      to(CodeWithMePlatformBundle.message(decode(276426630 + 55780, -276426630 - 45220, seed)), CodeWithMeColors.USER_3_SELECTION),
      to(CodeWithMePlatformBundle.message(decode(276426630 + 55781, 276426630 + 62313, seed)), CodeWithMeColors.USER_4_SELECTION),
      to(CodeWithMePlatformBundle.message(decode(276426630 + 55778, -276426630 - 47363, seed)), CodeWithMeColors.USER_5_SELECTION),
      to(CodeWithMePlatformBundle.message(decode(276426630 + 55779, 276426630 + 47457, seed)), CodeWithMeColors.USER_6_SELECTION)
    )
  }

  override fun getColorDescriptors(): Array<ColorDescriptor> = ColorDescriptor.EMPTY_ARRAY

  /**
   * Plain highlighting leaves the preview colours to the additional tags and the caret
   * highlighters.
   */
  override fun getHighlighter(): SyntaxHighlighter = PlainSyntaxHighlighter()

  override fun getDemoText(): String =
    decode(-1091682030 + 22780, 1091682030 - 45234, 42003688509115L.toInt())


  override fun getAdditionalHighlightingTagToDescriptorMap() = ourAdditionalHighlighting

  override fun getPreviewEditorCustomizer(): PreviewCustomizer = this

  override fun getPriority() = DisplayPriority.COMMON_SETTINGS

  /**
   * Runs once for each entry in highlightersData, with the user index as model id. The attributes
   * are set inside the lambda passed to addRangeHighlighterAndChangeAttributes, at layer 5999 over
   * [offset, offset + len], so user 1 covers 12 to 16.
   */
  override fun addCustomizations(editor: Editor, selectedKeyName: String?): TextRange? {

    val lifetime = lifetimes.next().lifetime

    // The destructuring takes the third and fourth components of UserHighlighterData, which are
    // offset and len.
    highlightersData.forEachIndexed { index, (_, _, offset, len) ->
      val remoteCaret = RemoteCaretData(
        RdUserModel(
          index,
          index.toString(),
          decode(134477820 - 46686, 134477820 - 39301, 91079210898729L.toInt()) + index),
        true,
        null,
        true,
        0,
        false
      )
      (editor.markupModel as MarkupModelEx).addRangeHighlighterAndChangeAttributes(null, offset, offset + len, 5999, HighlighterTargetArea.EXACT_RANGE, false){
        // The renderer draws the remote caret, and the range is painted with the user's selection
        // key.
        h ->
        val renderer = RemoteCaretHighlighterRenderer(remoteCaret)
        // an empty range keeps sticking to its right edge
        if (h.startOffset == h.endOffset) {
          (h as? RangeMarkerImpl)?.isStickingToRight = true
        }
        h.customRenderer = renderer
        h.textAttributesKey = highlightersData[index].selectionKey
        // If the selected key is this user's marker, a zero-width border is drawn at the offset.
        // If it is the selection key, the border spans the whole range; for user 2 that is 80 to
        // 85.
        if (selectedKeyName == highlightersData[index].markerKey.externalName) {
          getRangeAndAddBorder(editor, index, true)
        } else if (selectedKeyName == highlightersData[index].selectionKey.externalName) {
          getRangeAndAddBorder(editor, index, false)
        }
        // Ending the lifetime disposes this highlighter, so the next pass or removeCustomizations
        // leaves no stale carets.
        lifetime.onTermination { h.dispose() }
      }
    }
    // The border range is used only inside the lambda and is not returned.
    return null
  }

  override fun removeCustomizations(editor: Editor) {
    // Disposes every highlighter added by the latest addCustomizations call.
    lifetimes.terminateCurrent()
  }

  /**
   * Converts the clicked point to a document offset and then checks the entries in order. An exact
   * start offset yields the marker key and any offset up to the inclusive range end yields the
   * selection key, so 12 gives USER_1_MARKER while 14 or 16 gives USER_1_SELECTION. No range
   * overlaps another, so at most one entry can match.
   */
  override fun getCustomizationAt(editor: Editor, location: Point): String? {
    val offset = editor.logicalPositionToOffset(editor.xyToLogicalPosition(location))
    highlightersData.forEachIndexed {
      index, data ->
      if (offset == data.offset) {
        return data.markerKey.externalName
      }
      if (data.offset <= offset && offset <= data.offset + data.len) {
        return data.selectionKey.externalName
      }
    }
    return null
  }

  /**
   * A marker yields an empty range at the offset, and a selection covers offset to offset + len.
   * The range is drawn with the blinking highlight attributes through addHighlToView, and no
   * caller reads the returned range.
   */
  private fun getRangeAndAddBorder(editor: Editor, index: Int, isMarker: Boolean) : TextRange {
    val keyToDisplayMap = ColorSettingsUtil.keyToDisplayTextMap(this)

    val range = TextRange(
      highlightersData[index].offset,
      highlightersData[index].offset + if (isMarker) 0 else highlightersData[index].len)
    HighlightData(
      range.startOffset,
      range.endOffset,
      CodeInsightColors.BLINKING_HIGHLIGHTS_ATTRIBUTES,
    )
      .addHighlToView(editor, editor.colorsScheme, keyToDisplayMap)
    return range
  }

  /**
   * Maps nine decoded tag names to default language colours for the demo text. It is built at
   * construction, before any preview method runs.
   */
  private val ourAdditionalHighlighting = mapOf(
    decode(2041415250 + 2639, -2041415250 - 19017, 63176715387917L.toInt()) to DefaultLanguageHighlighterColors.INSTANCE_FIELD,
    decode(2041415250 + 2638, 2041415250 + 17244, 63176715387917L.toInt()) to DefaultLanguageHighlighterColors.STRING,
    decode(2041415250 + 2641, 2041415250 + 16745, 63176715387917L.toInt()) to DefaultLanguageHighlighterColors.NUMBER,
    decode(2041415250 + 2640, -2041415250 - 30050, 63176715387917L.toInt()) to DefaultLanguageHighlighterColors.KEYWORD,
    decode(2041415250 + 2643, 2041415250 + 11768, 63176715387917L.toInt()) to DefaultLanguageHighlighterColors.LINE_COMMENT,
    decode(2041415250 + 2642, -2041415250 - 22023, 63176715387917L.toInt()) to DefaultLanguageHighlighterColors.BLOCK_COMMENT,
    decode(2041415250 + 2645, 2041415250 + 6770, 63176715387917L.toInt()) to DefaultLanguageHighlighterColors.SEMICOLON,
    decode(2041415250 + 2644, -2041415250 + 1574, 63176715387917L.toInt()) to DefaultLanguageHighlighterColors.COMMA,
    decode(2041415250 + 2647, 2041415250 + 1529, 63176715387917L.toInt()) to DefaultLanguageHighlighterColors.VALID_STRING_ESCAPE
  )

  /**
   * offset and len are character positions in the demo text.
   */
  data class UserHighlighterData(val markerKey: TextAttributesKey, val selectionKey: TextAttributesKey, val offset: Int, val len: Int)

  /**
   * The ranges are in ascending order and do not overlap, which getCustomizationAt relies on. Each
   * one must lie inside the demo text.
   */
  private val highlightersData = listOf(
      UserHighlighterData(CodeWithMeColors.USER_1_MARKER, CodeWithMeColors.USER_1_SELECTION, 12, 4),
      UserHighlighterData(CodeWithMeColors.USER_2_MARKER, CodeWithMeColors.USER_2_SELECTION, 80, 5),
      UserHighlighterData(CodeWithMeColors.USER_3_MARKER, CodeWithMeColors.USER_3_SELECTION, 145, 2),
      UserHighlighterData(CodeWithMeColors.USER_4_MARKER, CodeWithMeColors.USER_4_SELECTION, 168, 7),
      UserHighlighterData(CodeWithMeColors.USER_5_MARKER, CodeWithMeColors.USER_5_SELECTION, 207, 12),
      UserHighlighterData(CodeWithMeColors.USER_6_MARKER, CodeWithMeColors.USER_6_SELECTION, 256, 3),
    )

  // Strings are kept masked and unmasked on first use.
  companion object {
    // Used in a cycle by unmask, one key per character position modulo 7.
    private val CHUNK_KEYS = intArrayOf(83, 119, 34, 114, 110, 75, 36)

    // Has 256 entries and is indexed by the low byte of an entry's first character, which gives
    // decode its starting shift.
    private val SHIFT_TABLE = intArrayOf(
      117, 233, 199, 244, 119, 115, 10, 211, 198, 143,
      242, 137, 47, 87, 91, 120, 50, 92, 181, 83,
      70, 178, 228, 231, 213, 79, 197, 238, 73, 18,
      54, 72, 245, 250, 158, 240, 141, 3, 139, 249,
      26, 95, 113, 12, 66, 210, 185, 148, 169, 246,
      15, 202, 76, 251, 247, 97, 111, 254, 96, 132,
      74, 78, 125, 104, 84, 236, 209, 223, 175, 101,
      1, 30, 131, 229, 152, 46, 100, 193, 56, 214,
      180, 224, 130, 124, 106, 163, 59, 89, 217, 149,
      138, 63, 122, 154, 206, 161, 203, 218, 232, 126,
      22, 36, 114, 60, 195, 179, 216, 37, 190, 253,
      99, 69, 34, 255, 62, 118, 33, 167, 32, 204,
      188, 38, 165, 164, 186, 135, 14, 45, 140, 151,
      102, 243, 226, 109, 77, 71, 90, 215, 177, 156,
      160, 183, 192, 230, 222, 4, 64, 81, 21, 86,
      31, 5, 145, 43, 61, 80, 196, 150, 162, 227,
      171, 173, 28, 51, 234, 41, 157, 105, 108, 88,
      239, 221, 194, 7, 225, 144, 49, 55, 166, 241,
      172, 29, 35, 16, 168, 24, 11, 75, 44, 220,
      9, 155, 8, 208, 191, 123, 110, 23, 219, 39,
      248, 146, 153, 68, 200, 112, 182, 82, 42, 57,
      19, 184, 176, 127, 20, 212, 128, 85, 116, 58,
      103, 52, 147, 129, 94, 0, 170, 98, 17, 136,
      133, 53, 27, 2, 174, 93, 48, 187, 189, 252,
      107, 142, 13, 134, 207, 205, 201, 159, 40, 237,
      25, 121, 6, 235, 65, 67
    )

    private val strings: Array<String?>
    // Caches decode results per slot, so each entry is unmasked only once.
    private val decoded = arrayOfNulls<String>(36)

    // Reads data as chunks, each one followed by a character whose code gives the length of the
    // next chunk. The first pass starts with length 11 and mask 1, and the second starts with
    // length 7 and mask 107. Parts are stored in order, up to 36 slots.
    init {
      val parts = arrayOfNulls<String>(36)
      var count = 0
      var data = ""
      var chunkLength = 11
      var position = -1
      var mask = 1
      var lastPart = false
      while (true) {
        // position starts at -1, and the increment skips the length character before each
        // substring after the first.
        position++
        parts[count++] = unmask(data.substring(position, position + chunkLength), mask)
        position += chunkLength
        if (position < data.length) {
          chunkLength = data[position].code
          continue
        }
        // The loop stops when the second pass runs out of data.
        if (lastPart) break
        data = ""
        chunkLength = 7
        position = -1
        mask = 107
        lastPart = true
      }
      strings = parts
    }

    // XORs each character with mask XOR the cycling chunk key. The do-while reads index 0 before
    // its first check, so the chunk must not be empty.
    private fun unmask(chunk: String, mask: Int): String {
      val chars = chunk.toCharArray()
      var index = 0
      do {
        chars[index] = (chars[index].code xor (mask xor CHUNK_KEYS[index % 7])).toChar()
        index++
      } while (index < chars.size)
      return String(chars).intern()
    }

    // The slot is index XOR salt XOR 0x54ac, kept to 16 bits, and it must name one of the 36
    // entries. A cached value is returned at once.
    private fun decode(index: Int, seed: Int, salt: Int): String {
      val slot = (index xor salt xor 0x54ac) and 0xffff
      decoded[slot]?.let { return it }
      val chars = strings[slot]!!.toCharArray()
      val shift = SHIFT_TABLE[chars[0].code and 0xff]
      // Even and odd positions use separate running keys, taken from the low and second bytes of
      // mix minus shift and wrapped into 0..255. With a low byte of 20 and a shift of 60, the even
      // key starts at 216.
      val mix = seed xor salt
      var even = (mix and 0xff) - shift
      if (even < 0) even += 256
      var odd = ((mix and 0xffff) ushr 8) - shift
      if (odd < 0) odd += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor even).toChar()
          // Each key is rotated right by 3 within 8 bits and then XORed with the character just
          // decoded, so every later character depends on those before it.
          even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor odd).toChar()
          odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Interned and cached, so repeated calls return the same string instance.
      val result = String(chars).intern()
      decoded[slot] = result
      return result
    }
  }
}
