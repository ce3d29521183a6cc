/*
 * Shows the host-side dialog for accepting a joining user, adding a permission summary and a
 * warning panel that starts hidden to the base dialog's content. Each show() takes a fresh
 * lifetime from lifetimes, and two subscriptions live under it: one to permission changes on the
 * message bus and one on the x service, both of which refresh the dialog. onClose() ends that
 * lifetime, so neither handler outlives the dialog. checkLimits feeds setLimited, which switches
 * the warning panel and the OK button together, while updatePermissions rebuilds the mode label,
 * icon and tooltip from PermissionManager. Literal text comes from decrypt, which decodes entries
 * of a shared table on first use and caches them.
 */
package com.jetbrains.rdserver.ui.dialogs

import com.intellij.codeWithMe.ClientId
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.RoundedLineBorder
import com.intellij.util.application
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsMode
import com.jetbrains.rd.platform.codeWithMe.ui.CWMBaseAcceptUserDialog
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rdserver.CodeWithMePluginBundle
import com.jetbrains.rdserver.G.x
import com.jetbrains.rdserver.permissions.PermissionManager
import com.jetbrains.rdserver.permissions.PermissionManagerListener
import com.jetbrains.rdserver.permissions.ui.present
import com.jetbrains.rdserver.permissions.ui.PermissionsDialog
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingUtilities
import net.miginfocom.swing.MigLayout

/**
 * The unattended flag is read once, when the dialog is constructed, and handed to the base dialog.
 */
class CWMHostAcceptUserDialog(project: Project, userName: String, clientId: ClientId) :
  CWMBaseAcceptUserDialog(project, userName, clientId, UnattendedHostManager.getInstance().isUnattendedMode) {

  /**
   * Read again on every updatePermissions call, so the summary always reflects the manager's
   * current answers for clientId.
   */
  private val manager = PermissionManager.getInstance(project)

  /**
   * Filled by updatePermissions and placed by addExtraContent; it shares its tooltip with
   * permissionIcon.
   */
  private val permissionLabel = JLabel()
  private val permissionIcon = JLabel()

  /**
   * next() ends the previous lifetime before starting a new one, and every lifetime is nested in
   * the project lifetime, so closing the project also ends the subscriptions.
   */
  private var lifetimes = SequentialLifetimes(project.lifetime)

  /**
   * Built once per dialog, and all decrypt calls in this initializer share one seed. The panel
   * stays invisible until setLimited(true).
   */
  private val userCantJoin = 60189293996491L.toInt().let { seed ->
    JPanel(MigLayout(decrypt(377743740 - 32467, -377743740 + 50017, seed))).apply {
      val label = JLabel(CodeWithMePluginBundle.message(decrypt(377743740 - 32462, 377743740 - 57474, seed))).apply {
        icon = AllIcons.General.Warning
      }
      add(label, decrypt(377743740 - 32461, -377743740 + 57578, seed))

      add(HyperlinkLabel(CodeWithMePluginBundle.message(decrypt(377743740 - 32464, -377743740 + 54997, seed))).apply {
        setHyperlinkTarget(
          CodeWithMePlatformBundle.message(decrypt(377743740 - 32463, -377743740 + 52009, seed)))
      })

      // Uses the validator warning colours with a one-pixel rounded border.
      background = JBUI.CurrentTheme.Validator.warningBackgroundColor()
      border = RoundedLineBorder(JBUI.CurrentTheme.Validator.warningBorderColor(), 1)
      isVisible = false
    }
  }

  /**
   * Tracks whether the warning is shown and OK is disabled; it starts false to match the hidden
   * panel.
   */
  private var limited = false
  private fun setLimited(value: Boolean) {
    // Repeated calls with the same value do nothing, so the window is repacked only when the state
    // actually flips.
    if (value == limited) return
    limited = value
    userCantJoin.isVisible = value
    // OK stays disabled for as long as the warning is visible.
    setOKActionEnabled(!value)

    // Before the panel sits in a window, the state is still updated but nothing is repacked.
    val window = SwingUtilities.getWindowAncestor(userCantJoin) ?: return
    // Deferring pack() lets the visibility change settle before the window is resized to fit.
    SwingUtilities.invokeLater {
      window.pack()
    }
  }

  init {
    // The user cannot resize the dialog; size changes come only from the pack() in setLimited.
    isResizable = false
  }

  override fun show() {
    // Ends whatever lifetime an earlier show() started, so repeated shows never stack
    // subscriptions.
    val definition = lifetimes.next()
    // The connection is disposed when definition terminates, through the nested disposable.
    val connection = project.messageBus.connect(definition.createNestedDisposable())
    connection.subscribe(PermissionManagerListener.TOPIC, object : PermissionManagerListener {
      override fun permissionsChanged() {
        updatePermissions()
      }
    })

    val seed = 106670432992792L.toInt()
    val serviceClass = x::class.java
    // Fails with IllegalStateException, whose message includes the class name, the project and the
    // class loader, when the service is not registered.
    val service = project.getService(serviceClass)
      ?: throw IllegalStateException(decrypt(-625203900 - 26580, 625203900 + 38604, seed) + serviceClass.name +
                                     decrypt(-625203900 - 26577, -625203900 - 15325, seed) + project +
                                     decrypt(-625203900 - 26578, -625203900 - 17792, seed) + serviceClass.classLoader)

    // The handler is bound to definition and stops when it ends. invokeLater moves checkLimits to
    // the UI thread, because setLimited changes Swing components.
    service.G_3().advise(definition) {
      application.invokeLater {
        checkLimits()
      }
    }

    // Both values are computed before display, so the dialog opens with current state instead of
    // waiting for a notification.
    checkLimits()
    updatePermissions()

    // Called last, so both subscriptions are already active while the dialog is displayed.
    super.show()
  }

  /**
   * Repeats the service lookup on every call and fails the same way when it is missing.
   */
  private fun checkLimits() {
    val seed = 130352127969723L.toInt()
    val serviceClass = x::class.java
    val service = project.getService(serviceClass)
      ?: throw IllegalStateException(decrypt(129497160 - 60786, -129497160 + 39021, seed) + serviceClass.name +
                                     decrypt(129497160 - 60785, -129497160 + 32421, seed) + project +
                                     decrypt(129497160 - 60788, -129497160 + 41599, seed) + serviceClass.classLoader)
    // The Boolean returned by G_4 decides whether the warning is shown.
    setLimited(service.G_4())
  }

  override fun onClose() {
    // Ends both subscriptions; a later show() gets a new lifetime from next().
    lifetimes.terminateCurrent()
  }

  private fun updatePermissions() {
    val fileAccess = manager.getFileAccess(clientId)
    val terminalAccess = manager.getTerminalAccess(clientId)
    val runAccess = manager.getRunAccess(clientId)
    val toolWindowAccess = manager.getToolWindowAccess(clientId)

    // Only file, terminal and run access decide the mode; tool window access is ignored here but
    // still appears in the tooltip. singleOrNull yields null when no mode matches or when two or
    // more do, and both cases fall back to Custom.
    val mode = PermissionsMode.values().singleOrNull {
      it.fileAccess == fileAccess && it.terminalAccess == terminalAccess && it.runAccess == runAccess
    } ?: PermissionsMode.Custom

    permissionLabel.text = mode.title
    permissionIcon.icon = mode.icon

    val seed = 61166062056196L.toInt()
    // The HTML tooltip has four lines separated by br, each a bundle message formatted with the
    // present() text of one access value.
    val tooltip = HtmlBuilder()
      .append(CodeWithMePlatformBundle.message(decrypt(-1432857240 + 56066, 1432726170 + 63815, seed), fileAccess.present()))
      .br()
      .append(CodeWithMePlatformBundle.message(decrypt(-1432857240 + 56077, -1432857240 + 55335, seed), terminalAccess.present()))
      .br()
      .append(CodeWithMePlatformBundle.message(decrypt(-1432857240 + 56076, -1432857240 + 49342, seed), runAccess.present()))
      .br()
      .append(CodeWithMePlatformBundle.message(decrypt(-1432857240 + 56079, -1432857240 + 54905, seed), toolWindowAccess.present()))
      .toString()
    // Both components get the same text, so hovering either one shows the full breakdown.
    permissionLabel.toolTipText = tooltip
    permissionIcon.toolTipText = tooltip
  }

  /**
   * Appends the warning panel to whatever pane the base class builds, with a layout constraint.
   */
  override fun createRightPane(): JComponent {
    val seed = 14120955617245L.toInt()
    return super.createRightPane().apply {
      add(userCantJoin, decrypt(896780940 + 53788, 896780940 + 60964, seed))
    }
  }

  /**
   * Adds a nested row with a caption, the mode icon, the mode label and a link.
   */
  override fun JPanel.addExtraContent() {
    val seed = 103579014898146L.toInt()
    add(JPanel(MigLayout(decrypt(-1583587740 - 15311, 1583587740 + 7599, seed))).apply {
      add(JLabel(CodeWithMePlatformBundle.message(decrypt(-1583587740 - 15312, -1583587740 - 13743, seed))))
      add(permissionIcon)
      add(permissionLabel, decrypt(-1583587740 - 15305, 1583587740 + 930, seed))
      add(HyperlinkLabel(CodeWithMePlatformBundle.message(decrypt(-1583587740 - 15306, 1583587740 + 206, seed))).apply {
        // Each click opens a new PermissionsDialog. If PermissionManager then publishes a change,
        // the subscription from show() refreshes the label.
        addHyperlinkListener {
          val dialog = PermissionsDialog(project, null, false)
          dialog.show()
        }
      })
    })
  }

  /**
   * Holds the string tables shared by all dialog instances.
   */
  companion object {
    // Encoded string table, unpacked once; single entries are decoded on first use by decrypt()
    private val encodedStrings: Array<String?> = decodeTable()
    /**
     * Caches decoded results, one slot per entry, in the same 28 slots as encodedStrings.
     */
    private val decodedStrings = arrayOfNulls<String>(28)

    /**
     * Fills the table from two segments, the second starting at the index returned by the first.
     */
    private fun decodeTable(): Array<String?> {
      val table = arrayOfNulls<String>(28)
      val count = decodeSegment("", 7, 47, table, 0)
      decodeSegment("", 3, 117, table, count)
      return table
    }

    // A segment is a run of chunks; every chunk after the first is preceded by a char holding its length
    private fun decodeSegment(data: String, firstLength: Int, segmentKey: Int, table: Array<String?>, start: Int): Int {
      // Returns the next free table index, so a following segment can continue from it.
      var count = start
      var length = firstLength
      // Starting at -1 makes the first chunk begin at 0. Afterwards the increment skips the length
      // char: with firstLength 7, chars 0..6 are read, the length is taken from char 7, and the
      // next chunk starts at 8.
      var position = -1
      while (true) {
        position++
        val chars = data.substring(position, position + length).toCharArray()
        var index = 0
        do {
          // Each char is xored with segmentKey combined with a mask that repeats every seven
          // positions.
          chars[index] = (chars[index].code xor (segmentKey xor chunkMask(index % 7))).toChar()
          index++
        } while (index < chars.size)
        table[count++] = String(chars).intern()
        position += length
        if (position >= data.length) return count
        length = data[position].code
      }
    }

    /**
     * Cycles by index % 7; indexes 6 and above get the last value.
     */
    private fun chunkMask(index: Int): Int = when (index) {
      0 -> 25; 1 -> 59; 2 -> 66; 3 -> 101; 4 -> 35; 5 -> 90
      else -> 7
    }

    // Decodes the table entry selected by index and seed, using key and seed as the rolling xor start
    private fun decrypt(index: Int, key: Int, seed: Int): String {
      // Only the low 16 bits of the combined value are kept, and the result must fall in 0..27, or
      // the array access throws.
      val slot = (index xor seed xor 0xffff8361.toInt()) and 0xffff
      // A cached entry is returned at once, so each slot is decoded at most once.
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      // The low byte of the first char picks an offset through substitution.
      val offset = substitution(chars[0].code and 0xff)
      val mixed = key xor seed
      // evenKey starts from the low byte of key xor seed and oddKey from the second byte, each
      // minus the offset and wrapped into 0..255. For example, 10 minus 30 gives -20, which
      // becomes 236.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use separate keys. After each char, its key is rotated right by
      // three within eight bits and xored with the decoded char; for example, key 1 becomes 32 xor
      // char.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // The interned result is stored, so later calls for this slot return the same instance.
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }

    /**
     * Maps 0..254 through a fixed table; any other value, including 255, gives 51.
     */
    private fun substitution(value: Int): Int = when (value) {
      0 -> 206; 1 -> 116; 2 -> 118; 3 -> 75; 4 -> 18; 5 -> 173; 6 -> 52; 7 -> 63; 8 -> 68; 9 -> 20
      10 -> 73; 11 -> 92; 12 -> 137; 13 -> 237; 14 -> 163; 15 -> 169; 16 -> 156; 17 -> 47; 18 -> 141; 19 -> 150
      20 -> 164; 21 -> 132; 22 -> 161; 23 -> 39; 24 -> 121; 25 -> 216; 26 -> 148; 27 -> 154; 28 -> 182; 29 -> 211
      30 -> 190; 31 -> 196; 32 -> 40; 33 -> 183; 34 -> 226; 35 -> 67; 36 -> 80; 37 -> 193; 38 -> 240; 39 -> 46
      40 -> 179; 41 -> 107; 42 -> 53; 43 -> 64; 44 -> 180; 45 -> 28; 46 -> 113; 47 -> 50; 48 -> 246; 49 -> 23
      50 -> 101; 51 -> 223; 52 -> 203; 53 -> 90; 54 -> 31; 55 -> 21; 56 -> 98; 57 -> 177; 58 -> 194; 59 -> 16
      60 -> 79; 61 -> 212; 62 -> 233; 63 -> 84; 64 -> 119; 65 -> 1; 66 -> 188; 67 -> 30; 68 -> 45; 69 -> 57
      70 -> 241; 71 -> 248; 72 -> 109; 73 -> 162; 74 -> 102; 75 -> 239; 76 -> 106; 77 -> 41; 78 -> 70; 79 -> 172
      80 -> 42; 81 -> 145; 82 -> 215; 83 -> 78; 84 -> 110; 85 -> 103; 86 -> 158; 87 -> 62; 88 -> 165; 89 -> 185
      90 -> 199; 91 -> 213; 92 -> 13; 93 -> 105; 94 -> 255; 95 -> 198; 96 -> 86; 97 -> 134; 98 -> 71; 99 -> 222
      100 -> 187; 101 -> 43; 102 -> 228; 103 -> 83; 104 -> 152; 105 -> 174; 106 -> 209; 107 -> 117; 108 -> 6; 109 -> 34
      110 -> 35; 111 -> 195; 112 -> 167; 113 -> 120; 114 -> 236; 115 -> 2; 116 -> 38; 117 -> 19; 118 -> 77; 119 -> 122
      120 -> 252; 121 -> 112; 122 -> 171; 123 -> 85; 124 -> 138; 125 -> 104; 126 -> 220; 127 -> 32; 128 -> 8; 129 -> 14
      130 -> 136; 131 -> 208; 132 -> 175; 133 -> 54; 134 -> 114; 135 -> 140; 136 -> 5; 137 -> 201; 138 -> 253; 139 -> 69
      140 -> 227; 141 -> 210; 142 -> 58; 143 -> 125; 144 -> 229; 145 -> 160; 146 -> 245; 147 -> 127; 148 -> 186; 149 -> 197
      150 -> 88; 151 -> 97; 152 -> 207; 153 -> 3; 154 -> 91; 155 -> 33; 156 -> 17; 157 -> 231; 158 -> 176; 159 -> 192
      160 -> 10; 161 -> 49; 162 -> 149; 163 -> 108; 164 -> 115; 165 -> 200; 166 -> 4; 167 -> 37; 168 -> 89; 169 -> 189
      170 -> 76; 171 -> 232; 172 -> 166; 173 -> 99; 174 -> 235; 175 -> 133; 176 -> 124; 177 -> 81; 178 -> 72; 179 -> 181
      180 -> 242; 181 -> 205; 182 -> 214; 183 -> 74; 184 -> 27; 185 -> 11; 186 -> 191; 187 -> 204; 188 -> 126; 189 -> 100
      190 -> 238; 191 -> 44; 192 -> 61; 193 -> 25; 194 -> 48; 195 -> 170; 196 -> 159; 197 -> 157; 198 -> 178; 199 -> 87
      200 -> 143; 201 -> 243; 202 -> 24; 203 -> 219; 204 -> 60; 205 -> 131; 206 -> 217; 207 -> 224; 208 -> 55; 209 -> 254
      210 -> 130; 211 -> 135; 212 -> 96; 213 -> 218; 214 -> 15; 215 -> 0; 216 -> 184; 217 -> 123; 218 -> 59; 219 -> 225
      220 -> 247; 221 -> 26; 222 -> 128; 223 -> 36; 224 -> 142; 225 -> 94; 226 -> 146; 227 -> 82; 228 -> 129; 229 -> 244
      230 -> 155; 231 -> 12; 232 -> 151; 233 -> 202; 234 -> 139; 235 -> 29; 236 -> 234; 237 -> 249; 238 -> 144; 239 -> 22
      240 -> 9; 241 -> 168; 242 -> 250; 243 -> 251; 244 -> 66; 245 -> 7; 246 -> 56; 247 -> 111; 248 -> 95; 249 -> 221
      250 -> 153; 251 -> 230; 252 -> 93; 253 -> 147; 254 -> 65
      else -> 51
    }
  }
}
