/*
 * Builds the session combobox popup: a header with a timer and sub-menus, an action list, and a
 * footer with a purchase button whose visibility follows the session status. The constructor wires
 * the header to `showHeaderSubMenu` and subscribes, under a nested lifetime, to the
 * session-enabled flag and the status property, so both refresh the footer. `formatDuration` turns
 * the status service's millisecond value into the timer text used by the header and the footer
 * label. Every bundle key, layout constraint and format pattern comes from `decodeString`, which
 * decodes entries of a packed table once and caches them.
 */
package com.jetbrains.rd.platform.codeWithMe.toolbar.combobox

import com.intellij.ide.BrowserUtil
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.ColorUtil
import com.intellij.ui.ComponentUtil
import com.intellij.ui.popup.PopupFactoryImpl.ActionGroupPopup
import com.intellij.ui.popup.StateActionGroupPopup
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.NamedColorUtil
import com.intellij.util.ui.PositionTracker
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.CWMSessionStatus
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle.message
import com.jetbrains.rd.platform.codeWithMe.G.z
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.codeWithMe.users.isHost
import java.time.Duration
import java.util.concurrent.TimeUnit
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import kotlin.math.absoluteValue
import net.miginfocom.swing.MigLayout
import org.jetbrains.annotations.Nls

/**
 * A `StateActionGroupPopup` over the given group that also acts as its own
 * `PositionTracker.Client`; the disabled-action flag, preselect condition and auto-selection are
 * kept so header sub-menus are built with the same settings as the main list.
 */
internal class CWMPopup(
  group: DefaultActionGroup,
  val dataContext: DataContext,
  private val shouldShowDisabledActions: Boolean,
  onDispose: Runnable,
  maxRows: Int,
  autoSelection: Boolean,
  private val preselectCondition: Condition<AnAction>?,
) : StateActionGroupPopup("", group,
                          dataContext,
                          false,
                          true,
                          shouldShowDisabledActions,
                          false,
                          onDispose,
                          maxRows,
                          preselectCondition,
                          null,
                          autoSelection,
                          {
                            /**
                             * Step factory handed to the superclass; it rebuilds the list step
                             * from the popup's own stored parameters, so the list uses exactly the
                             * options passed above.
                             */
                            ActionGroupPopup.createStep(it.title, it.actionGroup, it.dataContext, it.showNumbers,
                                                        it.useAlphaAsNumbers, it.showDisabledActions,
                                                        it.honorActionMnemonics, it.preselectCondition, it.actionPlace,
                                                        it.presentationFactory, it.autoSelection)
                          }
                          ), PositionTracker.Client<CWMPopup> {
  // Both services are looked up from the popup's project; the status service supplies the timer
  // value, the status property and a threshold used in `formatDuration`.
  private val statusService: z = z.l.G(project)
  private val userManager: UserManager = UserManager.getInstance(project)

  init {
    // Converting the long keeps only its low 32 bits; the result is reused as the key for several
    // `decodeString` calls below.
    val stringKey = 132356439858455L.toInt()
    // Header sub-menus use the data context of the context component rather than the popup's own
    // `dataContext`.
    val context = DataManager.getInstance().getDataContext(PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(dataContext))

    // An empty string is returned when the status service currently holds no value, so the label
    // simply shows nothing.
    fun getTimerText(): String =
      statusService.G_2().value?.let { formatDuration(Duration.ofMillis(it)) } ?: ""

    setHeaderComponent(
      CWMComboboxHeader(project, createLifetime(), { getTimerText() }, { (subGroup, anchor): Pair<ActionGroup, JComponent> ->
        showHeaderSubMenu(ActionGroupPopup.createStep(null, subGroup, context, false, true, shouldShowDisabledActions, false,
                                                      preselectCondition, null, null, autoSelection), anchor)
      }).view)

    // Speed search is turned off, so typing does not filter the list.
    speedSearch.isEnabled = false

    val tripleSeparatorLabel = JLabel().apply { border = JBUI.Borders.empty(1, 0) }

    val buyButton = JButton(message(decodeString(-1567310318, -1567305226, stringKey))).also {
      it.addActionListener {
        BrowserUtil.browse(message(decodeString(-381196701, -381214618, 44259256763764L.toInt())))
      }
    }

    // `MigLayout` takes layout, column and row constraints in that order, each taken from the
    // decoded table.
    val footerComponent = JPanel(
      MigLayout(decodeString(-1567310317, 1567309017, stringKey),
                decodeString(-1567310308, 1567297416, stringKey),
                decodeString(-1567310307, -1567303875, stringKey))).apply {
      add(tripleSeparatorLabel)

      // The purchase button is added only when the current user is the host; for others the footer
      // holds just the timer label.
      if (userManager.me.value?.isHost == true) {
        add(buyButton)
      }

      border = JBUI.Borders.empty()
      isOpaque = true

      // Uses the notification background of the global color scheme, falling back to the tooltip
      // background when the scheme defines none.
      background = EditorColorsManager.getInstance().globalScheme.getColor(EditorColors.NOTIFICATION_BACKGROUND) ?: UIUtil.getToolTipBackground()
    }.also(this::setFooterComponent)

    // The footer is only shown for free sessions while the session is enabled
    fun updateLicenseFooter() {
      // Any status other than the two free-session values hides the footer; for those two,
      // visibility follows whether the session is enabled.
      val visible = when (statusService.z().value) {
        CWMSessionStatus.FREE_SESSION, CWMSessionStatus.FREE_SESSION_STOPPED -> {
          buyButton.text = message(decodeString(-82745733, 82755517, 107863725901165L.toInt()))
          userManager.sessionEnabled.value
        }
        CWMSessionStatus.EXPIRED -> false
        else -> false
      }
      footerComponent.isVisible = visible
      // Re-packing the enclosing window lets the popup grow or shrink as the footer appears or
      // disappears.
      ComponentUtil.getWindow(footerComponent)?.pack()
    }

    // The subscriptions below are tied to a lifetime nested in the popup's own, so they end when
    // the popup does.
    val lifetime = defineNestedLifetime()
    userManager.sessionEnabled.view(lifetime) { _, _ ->
      updateLicenseFooter()
    }

    // Within this class, the footer label's timer text is set only when the status property
    // changes, not on a clock.
    statusService.z().view(lifetime) { _, _ ->
      tripleSeparatorLabel.text = getTimerText()
      updateLicenseFooter()
    }
  }

  @NlsSafe
  fun formatDuration(duration: Duration): String {
    val color = "" + ColorUtil.toHex(UIUtil.getLabelDisabledForeground())

    @Nls
    var durationText = duration.seconds.absoluteValue.let { amount ->
      val hours = amount / TimeUnit.HOURS.toSeconds(1)
      // Minutes are the remainder within the hour; for example, 3725 seconds gives 1 hour (3725 /
      // 3600) and 2 minutes (125 / 60).
      val minutes = amount % TimeUnit.HOURS.toSeconds(1) / TimeUnit.MINUTES.toSeconds(1)

      @Nls
      val durationText = String.format(decodeString(731595554, -731593387, 77692395003946L.toInt()), hours, minutes)

      // Only the minute part is compared, so 1 hour 2 minutes with a threshold of 5 is still
      // highlighted.
      if (minutes <= statusService.G()) {
        val red  = ColorUtil.toHex(NamedColorUtil.getErrorForeground())

        decodeString(731595556, -731587644, 77692395003946L.toInt()) + red + "" + durationText +
        decodeString(731595559, 731587325, 77692395003946L.toInt())
      } else durationText
    }

    durationText = message(decodeString(731595558, 731606282, 77692395003946L.toInt()), durationText, color)

    if (duration.seconds < 0) {
      durationText = "$durationText"
    }

    return durationText
  }

  private fun showHeaderSubMenu(nextStep: ListPopupStep<*>, component: JComponent) {
    // The child is stored in `myChild` so the parent popup tracks it as its open sub-popup.
    val child = createPopup(this, nextStep, null).also { myChild = it }

    // For list popups, the parent's selection listeners are copied to the child so selections in
    // the sub-menu reach the same handlers.
    val y: Int = if (child is ListPopupImpl) {
      for (listener in list.listSelectionListeners) {
        child.addListSelectionListener(listener)
      }

      component.locationOnScreen.y
    }
    else {
      component.locationOnScreen.y
    }

    val content = this.content
    // The sub-menu opens 2 pixels to the right of this popup's content, level with the anchor
    // component's top edge.
    child.show(content, content.locationOnScreen.x + content.width + 2, y, true)
  }

  // Repositioning requests are ignored, so the popup stays where it was first shown.
  override fun revalidate() {}

  override fun revalidate(tracker: PositionTracker<CWMPopup>) {}

  companion object {
    /**
     * Seven-entry mask cycled by character position while unpacking segments.
     */
    private val KEY_MASK = intArrayOf(16, 73, 8, 74, 60, 89, 19)

    /**
     * Substitution table indexed by the low byte of an encoded entry's first character to get the
     * base subtracted from both running keys.
     */
    private val SEED_TABLE = intArrayOf(
      100, 110, 114, 227, 56, 248, 40, 113, 52, 30,
      11, 185, 119, 124, 78, 7, 41, 105, 26, 22,
      36, 173, 168, 71, 161, 208, 54, 184, 63, 183,
      111, 198, 213, 204, 212, 4, 253, 251, 196, 164,
      216, 115, 167, 159, 68, 87, 233, 142, 232, 91,
      126, 67, 55, 84, 82, 75, 218, 77, 200, 145,
      187, 229, 157, 174, 177, 163, 123, 152, 201, 33,
      237, 59, 245, 148, 35, 132, 13, 1, 94, 211,
      250, 122, 117, 18, 162, 169, 193, 62, 179, 192,
      131, 151, 60, 220, 73, 85, 197, 135, 158, 155,
      214, 69, 160, 156, 235, 146, 38, 89, 228, 99,
      230, 203, 0, 240, 88, 133, 104, 76, 189, 140,
      24, 234, 86, 206, 2, 42, 5, 238, 255, 205,
      141, 165, 222, 136, 47, 51, 12, 199, 215, 194,
      120, 96, 43, 171, 254, 138, 39, 221, 50, 236,
      31, 93, 103, 102, 118, 202, 45, 170, 134, 101,
      20, 246, 186, 53, 225, 32, 57, 48, 219, 106,
      217, 181, 23, 252, 166, 144, 98, 80, 95, 149,
      3, 14, 29, 15, 188, 81, 97, 74, 21, 209,
      107, 231, 154, 127, 195, 121, 182, 72, 249, 130,
      6, 17, 9, 178, 25, 129, 108, 16, 150, 112,
      79, 137, 239, 176, 191, 28, 49, 19, 207, 175,
      143, 90, 66, 58, 125, 241, 226, 223, 70, 128,
      153, 242, 210, 64, 65, 27, 244, 10, 243, 109,
      247, 34, 37, 61, 172, 139, 8, 46, 116, 92,
      180, 147, 190, 224, 44, 83,
    )

    // Encoded string table and the cache of already decoded entries
    private val encodedStrings: Array<String> = unpackStrings()
    /**
     * One cache slot per table entry; an index from `decodeString` must fall within 0 to 22.
     */
    private val decodedStrings = arrayOfNulls<String>(23)

    private fun unpackStrings(): Array<String> {
      val strings = ArrayList<String>(23)
      unpack("", 5, 35, strings)
      unpack("", 11, 110, strings)
      return strings.toTypedArray()
    }

    // Each segment is followed by a char holding the length of the next one
    private fun unpack(blob: String, firstLength: Int, seed: Int, into: MutableList<String>) {
      // Segments are read consecutively; the loop ends once the read position reaches the end of
      // the blob.
      var length = firstLength
      var start = 0
      while (true) {
        val chars = blob.substring(start, start + length).toCharArray()
        for (i in chars.indices) {
          // Each character is XORed with the segment seed combined with the mask entry for its
          // position modulo 7.
          chars[i] = (chars[i].code xor (seed xor KEY_MASK[i % 7])).toChar()
        }
        into.add(String(chars).intern())
        start += length
        if (start >= blob.length) return
        length = blob[start].code
        start++
      }
    }

    private fun decodeString(selector: Int, salt: Int, key: Int): String {
      // The table index is the low 16 bits of selector, key and a fixed constant XORed together;
      // salt does not affect which entry is chosen.
      val index = (selector xor key xor 0x6303) and 0xffff
      decodedStrings[index]?.let { return it }

      val chars = encodedStrings[index].toCharArray()
      // The base is taken from the still-encoded first character, before that character is decoded
      // in the loop.
      val base = SEED_TABLE[chars[0].code and 0xff]
      val mixed = salt xor key
      // Even positions start from the low byte of salt XOR key, odd positions from its second
      // byte, each minus the base and wrapped into 0 to 255.
      var even = ((mixed and 0xff) - base).let { if (it < 0) it + 256 else it }
      var odd = (((mixed and 0xffff) ushr 8) - base).let { if (it < 0) it + 256 else it }
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor even).toChar()
          // Each key is rotated right by 3 bits within a byte and then mixed with the character
          // just decoded, so every output character depends on the ones before it at the same
          // parity.
          even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor odd).toChar()
          odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
        }
      }
      return String(chars).intern().also { decodedStrings[index] = it }
    }
  }
}
