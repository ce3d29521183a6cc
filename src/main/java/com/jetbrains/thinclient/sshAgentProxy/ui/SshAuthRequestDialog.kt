/*
 * Builds a dialog that asks the user how to answer an SSH authentication request from a given
 * process: it shows the requester's PID and executable, lets the user choose forwarding to the
 * local agent or a specified key file, pick an access type, and expand the process tree or command
 * line. The UI DSL panel is bound to AuthDialogState fields, so edits reach the state only when
 * applyChangesToState calls DialogPanel.apply. One shared commandLineVisible property drives both
 * the toggle link's text and the visibility of the scroll pane. Bundle keys and layout constraint
 * names are recovered at runtime by decryptString from a packed table in the companion object,
 * which caches each decoded entry.
 */
package com.jetbrains.thinclient.sshAgentProxy.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.EDT
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.IntelliJSpacingConfiguration
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.dsl.builder.toNullableProperty
import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.sshAgentProxy.ForwardingType
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import java.awt.BorderLayout
import java.awt.Dimension
import java.nio.file.Path
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.ScrollPaneConstants
import javax.swing.SwingUtilities
import kotlin.io.path.exists
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Takes the scope used to fill the key path hint off the UI thread, the state the form reads from
 * and writes to, and the process whose details are shown.
 */
internal class SshAuthRequestDialog(private val coroutineScope: CoroutineScope,
                                    private val authDialogState: AuthDialogState,
                                    requesterProcess: SshRequesterProcessInfo
): DialogBuilder() {
  /**
   * Starts false, so the process text is hidden and the link shows its collapsed text until the
   * user clicks it.
   */
  private val commandLineVisible = AtomicProperty(false)
  /**
   * Only the inner DialogPanel is kept, because apply and validation act on it; the wrapper
   * holding the scroll pane becomes the centre component.
   */
  private val dialogPanel: DialogPanel = run {
    val (panel, dialogPanel) = createAuthRequestPanel(authDialogState, requesterProcess)
    setCenterPanel(panel)
    dialogPanel
  }

  /**
   * Adds the cancel and OK actions and sets the title, each text looked up by a bundle key derived
   * with the same salt.
   */
  init {
    val salt = 3453414013716L.toInt()
    addCancelAction().setText(PlatformFrontendSplitBundle.message(decryptString(-260305020 + 16322, 260305020 - 26212, salt)))
    addOkAction().setText(PlatformFrontendSplitBundle.message(decryptString(-260305020 + 16317, -260305020 + 849, salt)))
    setTitle(PlatformFrontendSplitBundle.message(decryptString(-260305020 + 16316, -260305020 + 27505, salt)))
  }

  /**
   * Copies the bound component values (key path, forwarding type, access type) into the state;
   * nothing is written before this runs, so it must be called for the user's choices to take
   * effect.
   */
  fun applyChangesToState() {
    dialogPanel.apply()
  }

  /**
   * Returns the wrapper to show plus the DSL panel whose bindings and validators belong to the
   * dialog.
   */
  @Suppress("DialogTitleCapitalization")
  private fun createAuthRequestPanel(authDialogState: AuthDialogState, requesterProcess: SshRequesterProcessInfo): Pair<JPanel, DialogPanel> {
    val dialogPanel = panel {
      row {
        label(PlatformFrontendSplitBundle.message(decryptString(-1143716820 + 59709, 1143716820 - 54976, 7010530269493L.toInt())))
      }
      panel {
        val spacingConfiguration = object : IntelliJSpacingConfiguration() {
          override val verticalComponentGap: Int = 0
        }
        customizeSpacingConfiguration(spacingConfiguration) {
          row {
            comment(PlatformFrontendSplitBundle.message(decryptString(-667277370 - 64065, 667277370 + 45548, 117695656139227L.toInt())))
              .gap(RightGap.SMALL)
            label(requesterProcess.pid.toString())
          }

          row {
            comment(PlatformFrontendSplitBundle.message(decryptString(599645250 - 6185, 599645250 - 22429, 82986758467672L.toInt())))
              .gap(RightGap.SMALL)
            label(requesterProcess.executable.toString())
          }
        }
      }

      // Both radio buttons sit in one group that is bound below to
      // connectionParams.forwardingType, so selecting one clears the other and apply stores the
      // chosen ForwardingType.
      val buttonsGroup = buttonsGroup("") {
        row {
          @Suppress("DialogTitleCapitalization")
          radioButton(PlatformFrontendSplitBundle.message(decryptString(747099000 + 19619, 747099000 + 30185, 133160418907231L.toInt())), ForwardingType.LocalAgent)
            .gap(RightGap.SMALL)

          icon(AllIcons.General.ContextHelp).applyToComponent {
            toolTipText = PlatformFrontendSplitBundle.message(decryptString(530571360 + 3599, -530571360 + 24324, 114443168012842L.toInt()))
          }
        }
        row {
          val keyPathButton = radioButton(PlatformFrontendSplitBundle.message(decryptString(2049148380 - 21310, -2049148380 + 13231, 98747838924500L.toInt())), ForwardingType.SpecifiedKey)
            .gap(RightGap.SMALL)
          // Typing a path also selects the SpecifiedKey button; validation on apply runs only
          // while that button is selected, so a leftover path never blocks the LocalAgent choice.
          val keyPathInput = textFieldWithBrowseButton(PlatformFrontendSplitBundle.message(decryptString(2049148380 - 21315, -2049148380 + 17191, 98747838924500L.toInt())))
            .align(AlignX.FILL)
            .onChanged {
              keyPathButton.selected(true)
            }
            .validationOnApply {
              if (!keyPathButton.component.isSelected)
                return@validationOnApply null
              return@validationOnApply validateKeyPathInput(it.text, authDialogState.connectionParams.autodetectedKeyPath)
            }
            .bindText(authDialogState.connectionParams::keyPath)

          // If no path was autodetected the coroutine returns early and the field keeps no hint;
          // otherwise the hint is set back on the EDT, since Swing components are touched only
          // there.
          coroutineScope.launch(Dispatchers.IO) {
            // The auto-detected key is shown as a hint in the empty key path field
            val autodetectedKeyPath = authDialogState.connectionParams.autodetectedKeyPath ?: return@launch
            withContext(Dispatchers.EDT) {
              (keyPathInput.component.textField as? JBTextField)?.emptyText?.setText(autodetectedKeyPath)
            }
          }
        }
      }
      buttonsGroup.bind((authDialogState.connectionParams::forwardingType).toMutableProperty(), ForwardingType::class.java)

      // The combo box lists every ProvideAccessType entry and is bound as a nullable property to
      // authDialogState.accessType.
      row(PlatformFrontendSplitBundle.message(decryptString(2080867320 + 48807, -2080867320 - 38538, 139674550531820L.toInt()))) {
        comboBox(ProvideAccessType.entries)
          .align(AlignX.FILL)
          .bindItem((authDialogState::accessType).toNullableProperty())
      }
      .topGap(TopGap.SMALL)

      row {
        // Clicking flips the shared property; the afterChange listener then refreshes the link
        // text, so the label always matches the current visibility.
        link(linkText()) {
          commandLineVisible.set(!commandLineVisible.get())
        }.applyToComponent {
          commandLineVisible.afterChange {
            text = linkText()
          }
        }
      }
    }

    val salt = 27282679863411L.toInt()
    val wrapperPane = JPanel(BorderLayout()).apply {
      add(dialogPanel, decryptString(-1047642510 + 28082, -1047642510 + 27942, salt))
      // Without a process tree the flat command line is shown, wrapped at word boundaries with no
      // horizontal scrollbar; a tree keeps its own line breaks and scrolls horizontally when
      // needed.
      val scrollToCursor = requesterProcess.processTree == null
      val processTree = requesterProcess.processTree ?: requesterProcess.fullCommandLine
      val textArea = JTextArea(processTree).apply {
        lineWrap = scrollToCursor
        wrapStyleWord = scrollToCursor
        rows = 5
        isEditable = false
      }
      val scrollPane = ScrollPaneFactory.createScrollPane(textArea, true).apply {
        isVisible = commandLineVisible.get()
        // Changes are applied only while the window is showing; the window is then revalidated and
        // its height reset to the preferred height, keeping the width, so expanding or collapsing
        // grows or shrinks the dialog.
        commandLineVisible.afterChange { visible ->
          val window = SwingUtilities.windowForComponent(this)
          if (window != null && window.isShowing) {
            isVisible = visible
            revalidate()

            window.revalidate()
            window.setSize(window.width, window.preferredSize.height)
          }
        }
      }

      val scrollBarPolicy = if (scrollToCursor) ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER else ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
      scrollPane.setHorizontalScrollBarPolicy(scrollBarPolicy)
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED)

      add(scrollPane, decryptString(-1047642510 + 28088, 1047642510 - 28212, salt))

      // Only the width of 450 is meant as a floor here; the height passed is -1.
      setMinimumSize(Dimension(450, -1))
    }

    return wrapperPane to dialogPanel
  }

  /**
   * Returns null when the input is acceptable. Example: empty text with an existing autodetected
   * file gives null; empty text with a missing autodetected file leaves an empty path, so
   * containsKeyFile is false and the error is returned; non-empty text passes only if that path
   * exists.
   */
  private fun validateKeyPathInput(keyPathText: String, autoDetectedKeyPath: String?): ValidationInfo? {
    val keyPathToCheck: String = if (keyPathText.isNotEmpty())                     keyPathText
                                 else if (autoDetectedKeyPath == null)             keyPathText
                                 else if (Path.of(autoDetectedKeyPath).exists()) { return null }
                                 else                                              keyPathText

    val containsKeyFile = keyPathToCheck.isNotEmpty() && Path.of(keyPathToCheck).exists()
    if (containsKeyFile) return null

    return ValidationInfo(PlatformFrontendSplitBundle.message(decryptString(-283635480 - 50236, -283766550 + 61429, 85092175771894L.toInt())))
  }

  /**
   * Picks one of two bundle texts depending on whether the process text is currently shown.
   */
  private fun linkText() = when (commandLineVisible.get()) {
    true  -> PlatformFrontendSplitBundle.message(decryptString(568843800 + 4268, 568843800 - 9803, 17205070158475L.toInt()))
    false -> PlatformFrontendSplitBundle.message(decryptString(568843800 + 4269, 568843800 + 6136, 17205070158475L.toInt()))
  }

  companion object {
    // Per-position keys used when unpacking the string table
    private val UNPACK_KEYS = intArrayOf(119, 121, 83, 51, 85, 90, 102)

    // Maps the first character of a packed string to the offset of its decryption keys
    private val SUBSTITUTION_TABLE = intArrayOf(
      112, 121, 37, 81, 12, 223, 226, 139, 22, 141, 84, 63, 255, 173, 74, 117,
      88, 205, 132, 218, 215, 51, 80, 130, 68, 127, 115, 128, 179, 97, 31, 159,
      3, 24, 203, 242, 8, 49, 75, 153, 249, 87, 43, 18, 241, 181, 200, 131,
      45, 42, 114, 92, 47, 25, 7, 64, 21, 65, 243, 38, 235, 146, 154, 232,
      198, 164, 70, 40, 99, 13, 32, 253, 169, 250, 136, 111, 152, 206, 83, 176,
      15, 23, 231, 123, 228, 62, 156, 108, 72, 33, 236, 86, 110, 207, 219, 184,
      116, 201, 230, 148, 199, 102, 9, 248, 17, 101, 168, 221, 150, 28, 172, 158,
      244, 11, 229, 78, 5, 216, 196, 56, 129, 120, 71, 93, 183, 246, 177, 209,
      104, 240, 162, 10, 1, 204, 220, 27, 100, 197, 98, 4, 90, 50, 46, 166,
      185, 214, 210, 134, 30, 165, 213, 187, 54, 122, 182, 144, 48, 222, 133, 191,
      157, 89, 107, 194, 26, 225, 138, 234, 41, 147, 36, 76, 180, 161, 142, 174,
      52, 77, 237, 125, 57, 211, 202, 39, 60, 58, 96, 252, 151, 143, 224, 34,
      239, 170, 0, 137, 55, 189, 124, 247, 53, 79, 171, 109, 59, 163, 106, 2,
      6, 35, 193, 69, 118, 14, 186, 155, 91, 188, 94, 254, 29, 61, 190, 145,
      251, 20, 82, 119, 227, 103, 178, 95, 212, 245, 217, 175, 167, 192, 67, 195,
      238, 160, 19, 113, 126, 105, 149, 140, 44, 135, 66, 208, 233, 16, 73, 85
    )

    /**
     * Filled once when the companion initialises; decodedStrings has the same 35 slots and caches
     * each entry after its first decode.
     */
    private val encodedStrings: Array<String?> = unpackStrings()
    private val decodedStrings = arrayOfNulls<String>(35)

    // Splits the packed data into length-prefixed chunks and unscrambles each of them
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(35)
      var count = 0
      // Each source is a triple of packed data, the length of its first chunk and a per-source XOR
      // key; every later chunk is preceded by one char whose code gives its length.
      for ((data, firstLength, key) in listOf(Triple("", 14, 52), Triple("", 11, 44))) {
        var position = 0
        var length = firstLength
        while (true) {
          val chars = data.substring(position, position + length).toCharArray()
          for (index in chars.indices) {
            // The per-char key combines the source key with UNPACK_KEYS cycling every 7 positions,
            // for example index 9 uses UNPACK_KEYS[2].
            chars[index] = (chars[index].code xor (key xor UNPACK_KEYS[index % 7])).toChar()
          }
          // count runs on across both sources, so entries of the second follow those of the first
          // in the same array.
          strings[count++] = String(chars).intern()
          position += length
          if (position >= data.length) break
          length = data[position].code
          position++
        }
      }
      return strings
    }

    // Decrypts the table entry selected by key and salt, caching the result
    private fun decryptString(key: Int, seed: Int, salt: Int): String {
      // The low 16 bits of key xor salt xor a fixed mask select the slot; a cached value is
      // returned at once, so each slot is decoded at most once.
      val index = (key xor salt xor 0xffffb451.toInt()) and 0xffff
      decodedStrings[index]?.let { return it }

      val chars = encodedStrings[index]!!.toCharArray()
      // Two byte keys come from seed xor salt, the low byte for even positions and the next byte
      // for odd ones, each reduced by an offset that the first char's low byte selects from
      // SUBSTITUTION_TABLE and wrapped into 0..255 (10 minus 30 becomes 236).
      val offset = SUBSTITUTION_TABLE[chars[0].code and 0xff]
      val mixed = seed xor salt
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256

      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // After each char is decoded, its key is rotated right by 3 within 8 bits and XORed with
          // the decoded char, so every char depends on earlier ones of the same parity; for
          // example key 0x81 rotates to 0x30.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }

      // The interned result is stored in the cache slot so later calls with the same index skip
      // decoding.
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }
}
