/*
 * Shows a confirmation message with a checkbox under the text and ties both the last button and
 * the exit code to that checkbox. The constructor passes its arguments to the inherited setup,
 * which builds the panels and buttons through the overrides below. The checkbox state is held in
 * myChecked and myCheckBox, which the item listeners keep current. getExitCode turns the close
 * code into the result. UI strings and keys come from the companion's decode, which reads a table
 * unpacked once when the class loads.
 */
package com.intellij.codeWithMe.ui

import com.intellij.openapi.ui.messages.MessageDialog
import com.intellij.util.PairFunction
import com.intellij.util.ui.UIUtil
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.Icon
import javax.swing.JCheckBox
import javax.swing.JComponent

class ConfirmationWithCheckboxDialog(message: String?,
                                     title: String?,
                                     options: Array<String>,
                                     private val myCheckboxText: String?,
                                     private var myChecked: Boolean,
                                     defaultOptionIndexed: Int,
                                     focusedOptionIndex: Int,
                                     icon: Icon?,
                                     private val myExitFunc: PairFunction<in Int, in JCheckBox?, Int>?) : MessageDialog() {
  /**
   * Stays null until createCheckComponent runs; getExitCode treats a null checkbox as unchecked.
   */
  private var myCheckBox: JCheckBox? = null

  init {
    _init(title, message, options, defaultOptionIndexed, focusedOptionIndex, icon, null, helpId)
  }

  override fun createNorthPanel(): JComponent {
    return createIconPanel().also {
      // The checkbox goes into the message panel, and that panel goes into the icon panel, each
      // with a layout constraint returned by decode.
      it.add(createMessagePanel().also { it.add(createCheckComponent(), decode(-1393622798, -1393595355, 31264460567837L.toInt())) },
             decode(-1393622795, 1393599229, 31264460567837L.toInt()))
    }
  }

  private fun createCheckComponent(): JComponent {
    return JCheckBox(myCheckboxText).apply {
      this.addItemListener {
        // Keeps myChecked in step with the box, so the state is still known when the button states
        // are set in createActions.
        myChecked = isSelected
        this@ConfirmationWithCheckboxDialog.repaint()
      }
      isSelected = myChecked
    }.also { myCheckBox = it }
  }


  // Without a custom exit function, only the first option confirmed by a checked box counts as OK (0).
  override fun getExitCode(): Int {
    val exitCode = super.getExitCode()
    if (myExitFunc != null) {
      return myExitFunc.`fun`(exitCode, myCheckBox)
    }
    // Reduces the checkbox to 1 when selected and 0 when it is unselected or not yet created.
    val checkboxSelectedCode = if (myCheckBox != null && myCheckBox!!.isSelected) {
      1
    }
    else {
      0
    }
    val looksLikeOkOption = 0 == exitCode
    val checkboxConfirmsOk = 0 != checkboxSelectedCode
    // createActions closes with 0 only for the last option. For example, with the last button
    // pressed and the box checked, the super code 0 gives 0; with the box unchecked the result is
    // 1.
    return if (checkboxConfirmsOk) {
      if (looksLikeOkOption) 0 else 1
    }
    else {
      1
    }
  }

  override fun getPreferredFocusedComponent(): JComponent? {
    // With no default option (index -1), focus goes to the checkbox instead of a button.
    return if (myDefaultOptionIndex != -1) super.getPreferredFocusedComponent() else myCheckBox
  }

  protected override fun createCenterPanel(): JComponent? {
    // The whole layout is built by createNorthPanel, so there is no center content.
    return null
  }

  override fun createActions(): Array<Action> {
    val actions = arrayOfNulls<Action>(myOptions.size)
    for ((index, option) in myOptions.withIndex()) {
      val action: Action = object : AbstractAction(UIUtil.replaceMnemonicAmpersand(option)) {
        override fun actionPerformed(e: ActionEvent) {
          // With three options, index 2 closes with 0 and indices 0 and 1 close with 1, whatever
          // their labels say.
          val anotherExitCode = if (myOptions.size - 1 == index) 0 else 1
          close(anotherExitCode, true)
        }
      }
      // The last option stays disabled until the checkbox is selected.
      if (index == myOptions.size - 1) {
        action.putValue(decode(1306346261, -1306353532, 5637985711871L.toInt()), true)
        // If the checkbox does not exist yet, this initial value alone sets the button state,
        // because the listener below is attached only through a non-null myCheckBox.
        action.isEnabled = myChecked
        myCheckBox?.addItemListener {
          myCheckBox?.let { checkBox -> action.isEnabled = checkBox.isSelected }
        }
      }

      actions[index] = action
      UIUtil.assignMnemonic(option, action)
    }
    // Every slot is filled in the loop, so filterNotNull only changes the element type to
    // non-null.
    return actions.filterNotNull().toTypedArray()
  }

  companion object {
    private val CHUNK_MASKS = intArrayOf(37, 83, 107, 24, 70, 91, 20)

    private val FIRST_CHAR_KEYS = intArrayOf(
      150, 67, 170, 37, 200, 174, 241, 22, 155, 147, 116, 76, 103, 33, 243, 220,
      50, 217, 154, 36, 242, 244, 4, 118, 225, 159, 196, 75, 9, 84, 83, 222,
      144, 115, 167, 136, 109, 233, 1, 32, 44, 48, 185, 134, 175, 221, 203, 111,
      133, 237, 179, 198, 91, 207, 143, 39, 26, 187, 153, 173, 249, 18, 10, 46,
      92, 74, 145, 186, 16, 166, 20, 64, 213, 63, 58, 81, 238, 105, 234, 148,
      235, 151, 101, 12, 190, 11, 206, 100, 189, 30, 239, 54, 209, 176, 245, 131,
      172, 126, 69, 192, 251, 113, 49, 218, 96, 163, 253, 216, 99, 3, 212, 123,
      135, 169, 195, 252, 98, 85, 139, 25, 13, 164, 8, 19, 215, 23, 79, 247,
      191, 171, 59, 178, 65, 121, 107, 205, 182, 223, 112, 47, 183, 40, 2, 35,
      138, 181, 89, 158, 66, 211, 201, 248, 95, 56, 114, 156, 86, 140, 160, 28,
      62, 82, 177, 197, 194, 29, 231, 117, 214, 120, 77, 71, 149, 246, 230, 157,
      93, 5, 119, 97, 87, 42, 55, 73, 255, 228, 7, 57, 227, 108, 129, 184,
      60, 128, 61, 88, 72, 45, 146, 43, 102, 180, 80, 52, 90, 204, 168, 240,
      6, 14, 137, 68, 188, 51, 0, 165, 202, 125, 152, 124, 219, 141, 250, 161,
      53, 130, 162, 226, 232, 17, 122, 41, 31, 106, 127, 38, 104, 224, 78, 34,
      142, 199, 254, 132, 94, 193, 70, 24, 208, 15, 229, 21, 27, 210, 236, 110
    )

    private val encodedStrings: Array<String?>
    /**
     * Cache indexed by the same slot as encodedStrings, so each entry is decoded at most once.
     */
    private val decodedStrings = arrayOfNulls<String>(12)

    // Unpacks the string table: length-prefixed chunks, each XOR-ed with a per-part key.
    init {
      val strings = arrayOfNulls<String>(12)
      var count = 0
      var source = ""
      var length = source.length
      var chunkLength = 7
      var position = -1
      var key = 64
      var secondPart = false
      while (true) {
        // Steps past the length character that sits before each chunk.
        position++
        val chars = source.substring(position, position + chunkLength).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (key xor CHUNK_MASKS[j % 7])).toChar()
        }
        strings[count++] = String(chars).intern()
        position += chunkLength
        if (position < length) {
          // The character right after a chunk holds the length of the next chunk.
          chunkLength = source[position].code
          continue
        }
        if (secondPart) {
          break
        }
        // The second part restarts with its own chunk length and key. The loop ends after that
        // part's last chunk.
        source = ""
        length = source.length
        chunkLength = 6
        position = -1
        key = 119
        secondPart = true
      }
      encodedStrings = strings
    }

    // Decodes and caches one entry of the string table.
    private fun decode(index: Int, seed: Int, key: Int): String {
      // Only the low 16 bits of the combined value are kept as the table slot.
      val slot = (index xor key xor 0xfffff5ec.toInt()) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        val shift = FIRST_CHAR_KEYS[chars[0].code and 0xff]
        val mixed = seed xor key
        // Shifts below zero wrap within a byte: a low byte of 10 with a shift of 30 gives -20,
        // which becomes 236.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // Rotates the key right by 3 within 8 bits, then mixes in the character just decoded.
            // Each even position therefore depends on the even characters before it, and odd
            // positions do the same with their own key.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }

}
