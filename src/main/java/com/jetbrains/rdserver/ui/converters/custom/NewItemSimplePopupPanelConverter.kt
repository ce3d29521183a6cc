/*
 * Turns a Swing new-item popup panel into a remote UI control model. It walks the panel's Swing
 * tree depth-first, converts each JComponent to a model, flattens every model's descendants, and
 * takes the first text box and the first tree grid it finds. Enter in the text box and a
 * double-click in the list both run the panel's apply action. With two or more list items, the
 * text box and list are stacked in a grid and the up/down keys cycle the selection; otherwise only
 * the text box, or a fallback label, is returned. The companion holds a packed string table that
 * is decoded lazily and cached per slot.
 */
package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeScrollSettings
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.ValidationStyle
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.ui.bedsl.extensions.descendants
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.ui.bedsl.withCustomShortcut
import com.jetbrains.rd.ui.bedsl.withDoubleClick
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.ui.converters.RdConverter
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import javax.swing.JComponent

class NewItemSimplePopupPanelConverter : RdConverter<NewItemSimplePopupPanel> {
  override fun convert(component: NewItemSimplePopupPanel, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    val models = TreeTraverse.descendantsDfs<JComponent>(component) {
      // Only children that are JComponents are traversed, so other AWT components and their
      // subtrees are dropped.
      components.mapNotNull { it as? JComponent }.asSequence()
    }
      .map { it.toBeModel(trackOptions, lifetime).descendants() }
      .flatten()
    val inputField = models.filterIsInstance(BeTextBox::class.java).firstOrNull()
    // Sets the validation style on the model before it is wrapped with shortcuts below.
    inputField?.validationStyle?.set(ValidationStyle.InnerBorder)
    val list = models.filterIsInstance(BeTreeGrid::class.java).firstOrNull()
    val textBoxBehaviorWrapper = inputField?.withCustomShortcut(lifetime, CommonShortcuts.ENTER, true) {
      // The apply action is run with a null argument.
      component.getApplyAction().consume(null)
    }
    // A missing list, an empty one or one with exactly one child is not shown; for example, a
    // single item returns just the wrapped text box. When there is no text box either, a localized
    // label is returned instead.
    if (list == null || list.fakeRoot.children.isEmpty() || list.fakeRoot.children.size == 1) {
      return textBoxBehaviorWrapper ?: label(SplitBackendBundle.message(
        decryptString(1017103200 + (-6864).toChar().code, 1017234270 - (-3916).toChar().code, 2917299972187L.toInt())))
    }
    // A list with two or more items but no text box is returned bare, without the double-click
    // handler or any key bindings.
    if (textBoxBehaviorWrapper == null) return list

    // Lets selection changes made from the text box's arrow keys scroll the selected line into
    // view.
    list.configuration.autoScroll.set(BeScrollSettings.AUTOSCROLL_TO_SELECTION)
    // The line list is taken once, here, and both arrow handlers below index into it.
    val lines = list.descendantsOfType(BeTreeGridLine::class.java).toList()
    // Up and down in the text box move the selection in the list, wrapping around at both ends
    textBoxBehaviorWrapper.withCustomShortcut(lifetime, CommonShortcuts.getMoveUp(), true) {
      val index = lines.indexOfFirst { it.isSelected.value }
      // If no line is selected, the key does nothing and no selection is created.
      if (index < 0) return@withCustomShortcut

      lines[index].isSelected.value = false
      // Only the first selected line is cleared. With 3 lines, index 0 wraps to 2, and index 2
      // moves to 1.
      lines[if (index == 0) lines.size - 1 else index - 1].isSelected.value = true
    }.withCustomShortcut(lifetime, CommonShortcuts.getMoveDown(), true) {
      val index = lines.indexOfFirst { it.isSelected.value }
      if (index < 0) return@withCustomShortcut

      lines[index].isSelected.value = false
      // With 3 lines, index 2 wraps to 0, and index 0 moves to 1.
      lines[if (index == lines.size - 1) 0 else index + 1].isSelected.value = true
    }
    val listBehaviorWrapper = list.withDoubleClick(lifetime) {
      component.getApplyAction().consume(null)
    }
    // The text box, carrying its Enter and arrow handlers, goes in the top row and the
    // double-clickable list in the bottom row.
    val verticalGrid1 = verticalGrid {
      row {
        textBoxBehaviorWrapper
      }
      row {
        listBehaviorWrapper
      }
    }
    return verticalGrid1
  }

  companion object {
    /**
     * Filled once when the companion is initialized and indexed by the slot that decryptString
     * computes.
     */
    private val encryptedStrings: Array<String?> = unpackStrings()
    /**
     * Holds decoded results by slot; its size of 11 matches the number of entries that
     * unpackStrings produces.
     */
    private val stringCache: Array<String?> = arrayOfNulls(11)

    // Splits the length-prefixed packed table into its entries and removes the first XOR layer
    private fun unpackStrings(): Array<String?> {
      val result = arrayOfNulls<String>(11)
      var index = 0
      var packed = ""
      var length = packed.length
      // The first entry's length is fixed at 9; each later length is read from the character just
      // before that entry.
      var chunkLength = '\t'.code
      var offset = -1
      var key = 105
      var secondPart = false
      while (true) {
        // Steps past the length character, or from -1 to 0 on the first pass.
        offset++
        val chars = packed.substring(offset, offset + chunkLength).toCharArray()
        var position = 0
        do {
          // Mask values repeat every 7 characters within an entry, restarting at each entry.
          val mask = when (position % 7) {
            0 -> 40
            1 -> 14
            2 -> 12
            3 -> 100
            4 -> 73
            5 -> 42
            else -> 86
          }
          // Each character is XORed with the current part's key combined with the position mask.
          chars[position] = (chars[position].code xor (key xor mask)).toChar()
          position++
        } while (position < chars.size)
        result[index++] = String(chars).intern()
        offset += chunkLength
        // A length character is read only while the offset is still inside the packed text;
        // otherwise the current part is done.
        if (offset < length) {
          chunkLength = packed[offset].code
          continue
        }
        if (secondPart) return result
        // the remaining entries are packed separately with another key
        packed = ""
        length = packed.length
        chunkLength = 2
        offset = -1
        key = 76
        secondPart = true
      }
    }

    // Decodes a table entry on first use and caches the result
    private fun decryptString(id: Int, seed: Int, salt: Int): String {
      // Only the low 16 bits of the three mixed values are used, and the result must name one of
      // the 11 table slots.
      val slot = (id xor salt xor 0x40cf) and 0xffff
      if (stringCache[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The low byte of the entry's first character picks a shift from a fixed 256-way table;
        // values outside 0 to 254 fall to the default.
        val shift = when (chars[0].code and 0xff) {
          0 -> 2; 1 -> 96; 2 -> 129; 3 -> 249; 4 -> 18; 5 -> 153; 6 -> 33; 7 -> 15
          8 -> 180; 9 -> 128; 10 -> 81; 11 -> 223; 12 -> 175; 13 -> 34; 14 -> 45; 15 -> 114
          16 -> 215; 17 -> 173; 18 -> 119; 19 -> 59; 20 -> 227; 21 -> 163; 22 -> 205; 23 -> 41
          24 -> 208; 25 -> 98; 26 -> 57; 27 -> 146; 28 -> 234; 29 -> 201; 30 -> 130; 31 -> 102
          32 -> 13; 33 -> 165; 34 -> 172; 35 -> 144; 36 -> 206; 37 -> 76; 38 -> 125; 39 -> 35
          40 -> 30; 41 -> 115; 42 -> 162; 43 -> 241; 44 -> 101; 45 -> 79; 46 -> 36; 47 -> 160
          48 -> 192; 49 -> 78; 50 -> 32; 51 -> 73; 52 -> 159; 53 -> 145; 54 -> 217; 55 -> 43
          56 -> 58; 57 -> 154; 58 -> 152; 59 -> 110; 60 -> 56; 61 -> 37; 62 -> 121; 63 -> 233
          64 -> 209; 65 -> 118; 66 -> 100; 67 -> 207; 68 -> 148; 69 -> 99; 70 -> 8; 71 -> 193
          72 -> 127; 73 -> 60; 74 -> 64; 75 -> 220; 76 -> 67; 77 -> 232; 78 -> 1; 79 -> 139
          80 -> 221; 81 -> 95; 82 -> 245; 83 -> 94; 84 -> 69; 85 -> 27; 86 -> 202; 87 -> 85
          88 -> 183; 89 -> 197; 90 -> 204; 91 -> 106; 92 -> 186; 93 -> 136; 94 -> 66; 95 -> 22
          96 -> 116; 97 -> 12; 98 -> 212; 99 -> 210; 100 -> 178; 101 -> 246; 102 -> 190; 103 -> 19
          104 -> 70; 105 -> 185; 106 -> 219; 107 -> 184; 108 -> 236; 109 -> 46; 110 -> 157; 111 -> 239
          112 -> 213; 113 -> 244; 114 -> 131; 115 -> 120; 116 -> 25; 117 -> 138; 118 -> 44; 119 -> 91
          120 -> 38; 121 -> 89; 122 -> 142; 123 -> 133; 124 -> 21; 125 -> 82; 126 -> 17; 127 -> 182
          128 -> 168; 129 -> 77; 130 -> 218; 131 -> 188; 132 -> 6; 133 -> 71; 134 -> 68; 135 -> 92
          136 -> 253; 137 -> 141; 138 -> 51; 139 -> 140; 140 -> 147; 141 -> 113; 142 -> 48; 143 -> 250
          144 -> 254; 145 -> 251; 146 -> 83; 147 -> 123; 148 -> 248; 149 -> 55; 150 -> 10; 151 -> 74
          152 -> 135; 153 -> 132; 154 -> 84; 155 -> 97; 156 -> 14; 157 -> 7; 158 -> 137; 159 -> 105
          160 -> 211; 161 -> 198; 162 -> 176; 163 -> 224; 164 -> 196; 165 -> 109; 166 -> 103; 167 -> 189
          168 -> 169; 169 -> 229; 170 -> 54; 171 -> 39; 172 -> 50; 173 -> 53; 174 -> 151; 175 -> 181
          176 -> 155; 177 -> 149; 178 -> 243; 179 -> 108; 180 -> 16; 181 -> 87; 182 -> 49; 183 -> 20
          184 -> 242; 185 -> 80; 186 -> 86; 187 -> 177; 188 -> 199; 189 -> 255; 190 -> 107; 191 -> 231
          192 -> 61; 193 -> 52; 194 -> 216; 195 -> 194; 196 -> 235; 197 -> 167; 198 -> 222; 199 -> 3
          200 -> 5; 201 -> 72; 202 -> 164; 203 -> 122; 204 -> 171; 205 -> 247; 206 -> 158; 207 -> 65
          208 -> 93; 209 -> 117; 210 -> 90; 211 -> 134; 212 -> 230; 213 -> 11; 214 -> 166; 215 -> 150
          216 -> 156; 217 -> 214; 218 -> 143; 219 -> 170; 220 -> 112; 221 -> 126; 222 -> 26; 223 -> 88
          224 -> 40; 225 -> 31; 226 -> 47; 227 -> 228; 228 -> 240; 229 -> 28; 230 -> 9; 231 -> 225
          232 -> 62; 233 -> 29; 234 -> 0; 235 -> 200; 236 -> 191; 237 -> 104; 238 -> 203; 239 -> 195
          240 -> 161; 241 -> 124; 242 -> 23; 243 -> 63; 244 -> 174; 245 -> 226; 246 -> 111; 247 -> 179
          248 -> 237; 249 -> 75; 250 -> 238; 251 -> 4; 252 -> 187; 253 -> 24; 254 -> 252
          else -> 42
        }
        val mixed = seed xor salt
        // Both keys subtract the shift and wrap back into 0 to 255. For example, a low byte of 10
        // and a shift of 30 give -20, which becomes 236.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        // The odd-position key comes from the second byte of the mixed value.
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate keys. After each character is decoded, its key is
        // rotated right by 3 within 8 bits and XORed with that decoded character, so every output
        // depends on the earlier characters at the same parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = ((evenKey ushr 3) or (evenKey shl 5) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = ((oddKey ushr 3) or (oddKey shl 5) xor chars[i].code) and 0xff
          }
        }
        // Decoding happens once per slot; later calls return the cached interned string.
        stringCache[slot] = String(chars).intern()
      }
      return stringCache[slot]!!
    }
  }
}
