/*
 * Rebuilds a Swing panel's MigLayout grid each time it is invoked with a lifetime and a list of
 * grid elements, serving as a function object that a binding can call. The invoke method derives
 * row, column and layout constraint strings from the children's sizing and alignment, swaps rows
 * and columns for horizontal grids, installs the layout, loads each child through GridViewControl
 * and returns focus if the panel held it. The constraint fragments come from a companion string
 * table that the init block fills and that decrypt decodes on first use, caching each result by
 * index.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.rd.ui.bindable.views.utils.isFocusedInWindow
import com.jetbrains.rd.util.lifetime.Lifetime
import net.miginfocom.swing.MigLayout
import javax.swing.JPanel

/**
 * Holds the panel, the owning control, the margin and size strings, the orientation and the model,
 * so invoke needs no other state to rebuild the layout.
 */
internal class `GridViewControl$bind$1`(
  private val panel: JPanel,
  private val gridViewControl: GridViewControl,
  private val intercellMargin: String,
  private val commonsize: String,
  private val isVertical: Boolean,
  private val viewModel: BeGrid
) : (Lifetime, List<BeGridElement>) -> Unit {

  override fun invoke(innerLifetime: Lifetime, children: List<BeGridElement>) {
    // Focus is read before removeAll, because removing the components would drop focus and the
    // later check could no longer tell that the panel had held it.
    val wasFocusedInWindow = panel.isFocusedInWindow()
    // Both flags are true if at least one child matches, and both are false for an empty list.
    val resizeRows = children.any { it.size.unit != BeSizingType.Fit }
    val alignRows = children.any { it.alignment != BeAlignment.Center }
    run {
      panel.removeAll()
      gridViewControl.myFocusBorderGap = decrypt(-732943440 - 7742, 732943440 + 1076, KEY)
      // The rows transform, built with commonsize, turns each child into one constraint, and the
      // margin is placed between them; three children give three entries separated by two margins.
      var rowConstraints =
          children.joinToString(separator = " " + intercellMargin + " ",
              transform = `GridViewControl$bind$1$rows$1`(commonsize))
      // This suffix is appended only when every child uses Fit sizing.
      if (!resizeRows) {
        rowConstraints += decrypt(-732943440 - 7741, 732943440 - 8836, KEY)
      }
      var colConstraints = if (alignRows) decrypt(-732943440 - 7740, 732943440 - 20985, KEY) else ""
      colConstraints += decrypt(-732943440 - 7739, 732943440 - 2366, KEY)
      colConstraints += commonsize
      // The column constraints start from one of two bases, chosen by whether any child resizes or
      // aligns, then take a fixed suffix and, for vertical grids only, one more.
      var columnConstraints = if (resizeRows || alignRows)
          decrypt(-732943440 - 7738, 732943440 - 1410, KEY)
      else
          decrypt(-732943440 - 7737, 732943440 - 11155, KEY)
      columnConstraints += decrypt(-732943440 - 7735, 732943440 + 6786, KEY)
      columnConstraints += if (isVertical) decrypt(-732943440 - 7736, -732943440 - 1896, KEY) else ""
      // The column string is passed as the first MigLayout argument, so it acts as the layout-wide
      // constraints.
      var layoutConstraints = columnConstraints
      // For horizontal grids the children run along the columns, so the per-child list and the
      // commonsize list trade places before the layout is built.
      if (!isVertical) {
        val temp = colConstraints
        colConstraints = rowConstraints
        rowConstraints = temp
      }
      var migLayout = MigLayout(layoutConstraints, colConstraints, rowConstraints)
      panel.layout = migLayout
      // Children are loaded in list order with innerLifetime, which ties each loaded element to
      // that lifetime.
      for (c in children.iterator()) {
        gridViewControl.loadElements(c, innerLifetime, viewModel, panel)
      }
      // The label cache is cleared once all children have been loaded.
      gridViewControl.labelCache.clear()
      // revalidate makes Swing lay out the new components under the new MigLayout.
      panel.revalidate()
      if (wasFocusedInWindow) {
        // Focus is requested again only if the panel held it before and now has components; the
        // safe call skips the request when no preferred component is found.
        if (panel.components.isNotEmpty()) {
          UIUtil.getPreferredFocusedComponent(panel)?.requestFocusInWindow()
        }
      }
    }
  }

  companion object {
    /**
     * Only the low 32 bits of the Long literal are kept, and decrypt mixes this value into every
     * index and salt.
     */
    private val KEY: Int = 140178409661347L.toInt()

    /**
     * Holds the strings produced by the init block, one per slot in the order they are read.
     */
    private val encrypted: Array<String?> = arrayOfNulls<String?>(11)

    /**
     * Caches decoded strings at the same indexes as encrypted; a slot stays null until decrypt
     * first reaches it.
     */
    private val decrypted: Array<String?> = arrayOfNulls<String?>(11)

    // Strings are stored encrypted in two parts and decoded into the table once.
    init {
      var count = 0
      var data = ""
      var length = data.length
      var chunk = '\r'.code
      var key = 127
      var pos = -1
      var secondPart = false
      // Each chunk's length is taken from the character before it, and each character is XORed
      // with the current key combined with a seven-step mask. When the first part runs out, the
      // second part starts with its own length and key, and the loop ends after that part.
      while (true) {
        pos++
        val chars = data.substring(pos, pos + chunk).toCharArray()
        var index = 0
        do {
          val mask = when (index % 7) {
            0 -> 67
            1 -> 49
            2 -> 78
            3 -> 19
            4 -> 17
            5 -> 56
            else -> 87
          }
          chars[index] = (chars[index].code xor (key xor mask)).toChar()
          index++
        } while (index < chars.size)
        encrypted[count++] = String(chars).intern()
        pos += chunk
        if (pos < length) {
          chunk = data[pos].code
          continue
        }
        if (secondPart) {
          break
        }
        data = ""
        length = data.length
        chunk = '/'.code
        key = 48
        pos = -1
        secondPart = true
      }
    }

    /**
     * decrypt indexes this table with the low byte of a string's first character to get a seed,
     * which it subtracts from both per-parity keys.
     */
    private val TABLE: IntArray = intArrayOf(
        0x4d,
        0xaa,
        0x8f,
        0xa5,
        0x9a,
        0xa,
        0x79,
        0x7b,
        0xd7,
        0x3c,
        0xb,
        0xa9,
        0x91,
        0x5f,
        0x77,
        0xc5,
        0x65,
        0xd,
        0x83,
        0x4e,
        0x5b,
        0xdf,
        0xc4,
        0x46,
        0xd1,
        0x11,
        0x34,
        0xa3,
        0xec,
        0x2c,
        0x40,
        0x5c,
        0x92,
        0xff,
        0x4,
        0x87,
        0x7a,
        0x68,
        0xb4,
        0x2d,
        0x7c,
        0xe9,
        0xe,
        0xaf,
        0x8c,
        0xf5,
        0x1f,
        0x5e,
        0x63,
        0xf,
        0x6a,
        0x7e,
        0xf9,
        0x6b,
        0xa7,
        0x60,
        0x99,
        0x25,
        0xf1,
        0xe7,
        0x33,
        0xf8,
        0x17,
        0x1a,
        0xfb,
        0xae,
        0x6f,
        0xc0,
        0x2b,
        0xb8,
        0xc,
        0x31,
        0x6d,
        0x4c,
        0x22,
        0x2e,
        0x16,
        0xd3,
        0x45,
        0x64,
        0x58,
        0xb9,
        0xde,
        0x73,
        0x1e,
        0x2a,
        0xee,
        0x48,
        0x94,
        0x15,
        0x9d,
        0xba,
        0xd0,
        0x89,
        0x29,
        0xe2,
        0x27,
        0xa6,
        0x67,
        0x66,
        0x54,
        0x42,
        0x7,
        0xbc,
        0xb3,
        0x1d,
        0x55,
        0x88,
        0xe8,
        0xdb,
        0x76,
        0xe3,
        0x9f,
        0xda,
        0x23,
        0xfc,
        0x9e,
        0xb5,
        0xea,
        0xdc,
        0x43,
        0x93,
        0x9,
        0xe1,
        0xe6,
        0x8b,
        0x50,
        0xf3,
        0x80,
        0x62,
        0x14,
        0x20,
        0xd9,
        0x3d,
        0x95,
        0xcd,
        0xab,
        0x85,
        0x49,
        0x2,
        0xc6,
        0x8d,
        0xef,
        0xf0,
        0x57,
        0x28,
        0x3b,
        0xbf,
        0x21,
        0x71,
        0x0,
        0x86,
        0x39,
        0x5d,
        0x5a,
        0x98,
        0x36,
        0xa8,
        0x30,
        0xd4,
        0x18,
        0x19,
        0xeb,
        0x97,
        0xd5,
        0x4a,
        0x13,
        0x69,
        0xc8,
        0x70,
        0x8,
        0x61,
        0x3,
        0x1c,
        0x53,
        0x9b,
        0xed,
        0xa4,
        0xa2,
        0x24,
        0x3e,
        0xca,
        0x51,
        0x82,
        0xcc,
        0xb0,
        0xfd,
        0xfa,
        0xf7,
        0xf4,
        0x4f,
        0xc7,
        0x8e,
        0xf2,
        0xbe,
        0x81,
        0x1,
        0x2f,
        0x4b,
        0xd2,
        0x35,
        0xc2,
        0x38,
        0xe4,
        0xb6,
        0xbd,
        0xcb,
        0x96,
        0xd8,
        0xe5,
        0x47,
        0xcf,
        0x9c,
        0x26,
        0x78,
        0x5,
        0xc9,
        0xf6,
        0xc3,
        0xad,
        0xb2,
        0x6e,
        0x41,
        0x7d,
        0xa0,
        0x56,
        0xc1,
        0x72,
        0x12,
        0xd6,
        0x6c,
        0xa1,
        0xdd,
        0xce,
        0x3f,
        0x44,
        0x10,
        0xe0,
        0xbb,
        0xb1,
        0xac,
        0x59,
        0x74,
        0xfe,
        0x1b,
        0xb7,
        0x90,
        0x32,
        0x3a,
        0x75,
        0x8a,
        0x7f,
        0x84,
        0x37,
        0x6,
        0x52
        )

    private fun decrypt(id: Int, salt: Int, key: Int): String {
      // The index is id XOR key XOR a constant, masked to 16 bits; it must fall within the eleven
      // slots, or the array access throws.
      val index = (id xor key xor 0x2ed3) and 0xffff
      if (decrypted[index] == null) {
        val toCharArray = encrypted[index]!!.toCharArray()
        val seed = TABLE[toCharArray[0].code and 0xff]
        val mixed = salt xor key
        // If the low byte of mixed is 10 and the seed is 30, evenKey is 10 - 30 = -20, and adding
        // 256 brings it to 236.
        var evenKey = (mixed and 0xff) - seed
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - seed
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate keys. After each character, its key is rotated right
        // by three within eight bits and XORed with the decoded character, so each output depends
        // on the one before it of the same parity.
        for (i in toCharArray.indices) {
          if (i % 2 == 0) {
            toCharArray[i] = (toCharArray[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor toCharArray[i].code) and 0xff
          } else {
            toCharArray[i] = (toCharArray[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor toCharArray[i].code) and 0xff
          }
        }
        // The decoded string is interned and cached, so later calls with the same index return it
        // without decoding again.
        decrypted[index] = String(toCharArray).intern()
      }
      return decrypted[index]!!
    }
  }
}
