/*
 * Defines a toolbar action whose custom button opens a tracking popup, with icons that reflect
 * whether a sharing session is enabled and whether access is on. Literal strings are unpacked into
 * per-scope arrays when each companion loads, then decoded lazily on first request and cached by
 * slot. Toolbars call createCustomComponent to build a CwmShowPopupButton, call doUpdate on a
 * background thread to refresh the presentation, and call actionPerformed to show that button's
 * popup. doUpdate keeps the sessionWasNotInitialized property and its subscription lifetime as
 * shared state, and the icon helpers read that property afterwards.
 */
package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.actionSystem.ex.TooltipDescriptionProvider
import com.intellij.openapi.actionSystem.ex.TooltipLinkProvider
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.IdeFrame
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.GotItTooltip
import com.intellij.ui.IconManager
import com.intellij.ui.LayeredIcon
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.IconUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.JBUI.CurrentTheme.IconBadge
import com.intellij.util.ui.JBUI.CurrentTheme.Toolbar
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.Property
import java.awt.Dimension
import javax.swing.Icon
import javax.swing.JComponent

// Per-character masks applied while unpacking the packed string data.
private val OUTER_MASK = intArrayOf(67, 66, 31, 12, 79, 123, 124)
private val COMPANION_MASK = intArrayOf(80, 46, 96, 85, 61, 20, 88)
private val BUTTON_MASK = intArrayOf(21, 42, 118, 74, 3, 9, 70)

// Offsets chosen by the first character of a packed string.
private val OUTER_TABLE = intArrayOf(
  147, 244, 75, 82, 5, 167, 107, 4, 166, 153, 209, 163, 204, 230, 92, 171,
  131, 151, 218, 125, 54, 202, 104, 226, 80, 115, 248, 182, 173, 132, 118, 184,
  168, 208, 225, 255, 98, 155, 235, 239, 16, 205, 200, 8, 100, 224, 88, 194,
  247, 159, 156, 102, 177, 219, 81, 116, 40, 220, 50, 139, 69, 189, 27, 22,
  83, 175, 49, 221, 145, 26, 0, 150, 119, 53, 58, 11, 56, 23, 198, 245,
  253, 29, 117, 178, 223, 252, 212, 3, 51, 18, 190, 122, 176, 192, 30, 140,
  52, 123, 48, 13, 181, 191, 241, 114, 12, 94, 174, 44, 250, 134, 137, 126,
  46, 236, 71, 103, 160, 210, 101, 238, 86, 60, 79, 228, 10, 246, 214, 90,
  138, 170, 237, 62, 105, 47, 33, 185, 222, 7, 196, 240, 251, 197, 143, 148,
  186, 17, 42, 66, 195, 206, 84, 136, 110, 64, 179, 111, 37, 106, 14, 89,
  45, 243, 180, 34, 133, 124, 128, 234, 158, 213, 183, 144, 38, 172, 85, 187,
  96, 193, 24, 203, 99, 121, 199, 254, 211, 20, 135, 165, 207, 6, 249, 59,
  130, 164, 41, 113, 188, 77, 43, 2, 9, 112, 36, 142, 146, 95, 97, 232,
  157, 162, 35, 63, 242, 76, 25, 233, 31, 32, 217, 87, 78, 67, 215, 227,
  129, 73, 55, 91, 154, 169, 65, 68, 1, 21, 57, 39, 108, 149, 201, 15,
  127, 152, 120, 61, 229, 216, 19, 28, 109, 70, 231, 161, 74, 72, 93, 141
)

private val COMPANION_TABLE = intArrayOf(
  23, 138, 34, 47, 237, 30, 128, 123, 115, 147, 89, 49, 199, 46, 95, 29,
  13, 68, 69, 33, 65, 43, 247, 191, 224, 88, 70, 144, 35, 217, 232, 61,
  249, 22, 196, 17, 77, 126, 216, 190, 16, 210, 103, 236, 120, 233, 31, 183,
  131, 124, 246, 38, 32, 59, 130, 162, 253, 63, 155, 105, 11, 21, 194, 167,
  6, 102, 179, 113, 239, 220, 15, 240, 7, 8, 192, 165, 209, 26, 1, 99,
  180, 80, 142, 111, 213, 174, 238, 141, 150, 255, 10, 36, 90, 161, 230, 208,
  39, 40, 5, 106, 218, 195, 100, 0, 173, 171, 27, 75, 226, 153, 159, 241,
  242, 205, 24, 254, 60, 117, 3, 229, 135, 28, 84, 4, 53, 145, 178, 133,
  176, 97, 143, 9, 96, 214, 207, 73, 198, 101, 116, 169, 243, 181, 235, 82,
  66, 98, 215, 245, 186, 57, 250, 193, 129, 134, 185, 154, 166, 37, 14, 149,
  25, 110, 92, 137, 248, 56, 12, 219, 41, 252, 18, 19, 136, 200, 187, 188,
  158, 52, 156, 119, 212, 62, 108, 184, 85, 204, 76, 51, 172, 114, 201, 177,
  189, 127, 225, 251, 79, 223, 87, 107, 202, 54, 58, 152, 203, 72, 168, 91,
  2, 211, 71, 222, 231, 48, 227, 157, 170, 86, 151, 139, 104, 44, 140, 160,
  228, 78, 93, 45, 20, 197, 175, 132, 146, 221, 109, 94, 55, 244, 81, 42,
  112, 164, 121, 148, 67, 118, 125, 182, 64, 206, 83, 74, 50, 122, 234, 163
)

private val BUTTON_TABLE = intArrayOf(
  186, 80, 130, 185, 144, 115, 76, 79, 102, 153, 145, 5, 206, 170, 63, 147,
  41, 179, 229, 250, 110, 174, 27, 235, 113, 105, 168, 42, 191, 172, 188, 177,
  202, 31, 243, 0, 19, 217, 238, 194, 175, 234, 71, 40, 1, 204, 14, 20,
  29, 212, 164, 112, 125, 161, 64, 22, 32, 107, 181, 78, 215, 221, 58, 240,
  251, 12, 156, 137, 149, 244, 233, 195, 200, 111, 138, 176, 37, 143, 61, 8,
  7, 15, 89, 104, 23, 148, 28, 36, 160, 103, 220, 140, 180, 171, 94, 13,
  139, 51, 126, 135, 214, 11, 49, 44, 70, 131, 124, 121, 123, 197, 133, 154,
  219, 114, 84, 183, 203, 211, 205, 25, 4, 165, 209, 38, 207, 127, 86, 142,
  90, 237, 101, 150, 136, 60, 73, 50, 117, 167, 75, 169, 77, 88, 52, 239,
  67, 47, 192, 253, 254, 100, 151, 3, 72, 56, 17, 46, 159, 85, 34, 222,
  116, 225, 146, 120, 166, 227, 162, 66, 83, 224, 232, 231, 129, 87, 59, 68,
  97, 24, 184, 21, 182, 45, 252, 198, 99, 10, 210, 39, 193, 26, 43, 53,
  134, 218, 201, 98, 93, 196, 173, 213, 106, 223, 122, 57, 246, 35, 249, 69,
  109, 16, 119, 230, 216, 226, 118, 132, 9, 241, 18, 33, 152, 189, 208, 155,
  108, 95, 178, 2, 141, 81, 190, 163, 6, 242, 128, 96, 236, 255, 55, 92,
  62, 48, 74, 245, 187, 54, 248, 91, 158, 65, 30, 82, 199, 247, 228, 157
)

// Splits length-prefixed packed data into strings: the first chunk length is given,
// every following chunk is preceded by a character holding its length.
private fun unpackStrings(data: String, firstLength: Int, key: Int, mask: IntArray, into: MutableList<String>) {
  // Walks the data as chunks: each chunk is unmasked and appended, then the next character gives
  // the following chunk's length. For example, with firstLength 3 and data of length 8, characters
  // 0 to 2 form the first string, data[3] holds 4, characters 4 to 7 form the second string, and
  // start reaches 8, which ends the loop.
  var length = firstLength
  var start = 0
  while (true) {
    val chars = data.substring(start, start + length).toCharArray()
    for (index in chars.indices) {
      // The mask repeats every 7 characters and is combined with the per-call key, so the same
      // source character decodes differently by position and by call.
      chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
    }
    into.add(String(chars).intern())
    start += length
    if (start >= data.length) {
      return
    }
    length = data[start].code
    start++
  }
}

// Decodes one packed string on first use and caches the result.
private fun decodeString(seed: Int, salt: Int, key: Int, indexMask: Int, strings: Array<String>, cache: Array<String?>, table: IntArray): String {
  // The slot is derived from the caller's numbers, and it must fall below both the strings array
  // length and the cache length, which are sized to match.
  val index = (seed xor key xor indexMask) and 0xffff
  cache[index]?.let { return it }
  val chars = strings[index].toCharArray()
  // The first packed character selects a table offset, which is subtracted from each byte of the
  // salted key to seed two separate streams.
  val offset = table[chars[0].code and 0xff]
  val mixed = salt xor key
  // A negative difference wraps into 0 to 255; for example, a low byte of 10 with offset 30 gives
  // -20, which becomes 236.
  var even = (mixed and 0xff) - offset
  if (even < 0) {
    even += 256
  }
  var odd = ((mixed and 0xffff) ushr 8) - offset
  if (odd < 0) {
    odd += 256
  }
  // Even and odd positions use their own stream; after each character the stream byte is rotated
  // right by 3 within 8 bits and mixed with the decoded character, so every character depends on
  // the ones before it at the same parity.
  for (i in chars.indices) {
    if (i % 2 == 0) {
      chars[i] = (chars[i].code xor even).toChar()
      even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
    }
    else {
      chars[i] = (chars[i].code xor odd).toChar()
      odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
    }
  }
  // The result is interned and stored in the slot, so later calls with the same seed return it
  // without decoding again.
  val decoded = String(chars).intern()
  cache[index] = decoded
  return decoded
}

internal abstract class CWMShowPopupAction : CWMAction(), CustomComponentAction, DumbAware, TooltipLinkProvider, TooltipDescriptionProvider {
  companion object {
    private val STRINGS: Array<String> = ArrayList<String>().apply {
      unpackStrings("", 23, 95, OUTER_MASK, this)
      unpackStrings("", 6, 31, OUTER_MASK, this)
    }.toTypedArray()
    /**
     * One cache slot per unpacked string; a slot stays null until that string is first requested.
     */
    private val STRING_CACHE = arrayOfNulls<String>(21)

    private val COMPANION_STRINGS: Array<String> = ArrayList<String>().apply {
      unpackStrings("", 7, 44, COMPANION_MASK, this)
    }.toTypedArray()
    private val COMPANION_STRING_CACHE = arrayOfNulls<String>(2)

    const val MAX_ROWS_COUNT = 30
    private val DEFAULT_MINIMUM_BUTTON_SIZE: Dimension = JBUI.size(32, 22)

    private fun decodedString(seed: Int, salt: Int, key: Int) =
      decodeString(seed, salt, key, 0xffffee99.toInt(), STRINGS, STRING_CACHE, OUTER_TABLE)

    private fun decodedCompanionString(seed: Int, salt: Int, key: Int) =
      decodeString(seed, salt, key, 0x5ab1, COMPANION_STRINGS, COMPANION_STRING_CACHE, COMPANION_TABLE)

    /**
     * Searches the project's frame component tree and returns the first matching button, or null
     * when the project has no frame or no such button is present.
     */
    fun findCurrentShowPopupButton(project: Project): CwmShowPopupButton? {
      val projectFrame = (WindowManager.getInstance().getIdeFrame(project) ?: return null)
      return UIUtil.uiTraverser(projectFrame.component).filter(CwmShowPopupButton::class.java).first()
    }

    /**
     * The new-UI main toolbar uses the platform's experimental minimum size; every other place
     * uses 32x22 scaled.
     */
    private fun calcMinSize(place: String): Dimension = if (isExperimentalToolbar(place)) {
      ActionToolbar.EXPERIMENTAL_TOOLBAR_MINIMUM_BUTTON_SIZE
    }
    else {
      DEFAULT_MINIMUM_BUTTON_SIZE
    }

    /**
     * True only under the new UI and only for one specific place string, so the button size and
     * the badge-based icon path both depend on it.
     */
    private fun isExperimentalToolbar(place: String): Boolean =
      ExperimentalUI.isNewUI() && decodedCompanionString(857984220 - (-30130).toChar().code, 857984220 - 22759, 114216923240510L.toInt()) == place
  }

  /**
   * Each next() call yields a fresh lifetime in the sequence; terminateCurrent ends the one that
   * holds the sessionEnabled subscription.
   */
  private val lifetimes = SequentialLifetimes(Lifetime.Eternal)

  /**
   * Both values are resolved once when the action is constructed and feed the tooltip link.
   */
  private val learnMore = CodeWithMePlatformBundle.message(decodedString(-823906020 - -3592, -823906020 - -11095, 57050874499517L.toInt()))
  private val learnMoreLink = CodeWithMePlatformBundle.message(decodedString(-823906020 - -3593, 823906020 + 11544, 57050874499517L.toInt()))

  // Stays true until the session has been enabled once.
  private var sessionWasNotInitialized: Property<Boolean>? = null

  /**
   * Updates run on a background thread, so doUpdate only touches the presentation and reactive
   * state.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun doUpdate(e: AnActionEvent) {
    e.presentation.apply {
      icon = AllIcons.CodeWithMe.CwmAccess
      hoveredIcon = icon
    }

    // In one particular place the action shows a fixed text and description from the bundle and
    // skips all session-dependent icon logic.
    if (e.place == decodedString(-434234910 - 29852, -434234910 - 8079, 80393632107485L.toInt())) {
      e.presentation.text = CodeWithMePlatformBundle.message(decodedString(-434234910 - 29851, 434234910 + 14428, 80393632107485L.toInt())) +
                            decodedString(-434234910 - 29858, -434234910 - 15286, 80393632107485L.toInt())
      e.presentation.description = CodeWithMePlatformBundle.message(decodedString(-434234910 - 29857, -434234910 - 20228, 80393632107485L.toInt())) +
                                   decodedString(-434234910 - 29856, -434234910 - 15176, 80393632107485L.toInt())

      return
    }

    val userManager = UserManager.getInstance(e.project!!)

    // On the first update a property starting at true is created and subscribed to sessionEnabled;
    // the first time the session reports enabled, the property flips to false and stays false.
    if (sessionWasNotInitialized == null) {
      sessionWasNotInitialized = Property(true)

      userManager.sessionEnabled.advise(lifetimes.next(), { enabled ->
        if (sessionWasNotInitialized!!.value == true) {
          if (enabled) {
            sessionWasNotInitialized!!.set(false)
          }
        }
      })
    }
    else {
      // Once the flag has flipped, later updates end the subscription's lifetime, since the flag
      // can no longer change.
      if (!sessionWasNotInitialized!!.value) {
        lifetimes.terminateCurrent()
      }
    }

    // The new-UI main toolbar gets a badge on the plain icon, while other places get layered icons
    // with a drop-down arrow.
    if (isExperimentalToolbar(e.place)) {
      updateMainToolbarIcons(e.presentation, userManager)
      return
    }

    updateIcons(e.presentation, userManager)
  }

  private fun updateMainToolbarIcons(presentation: Presentation, userManager: UserManager) {
    // Until the session has been enabled once, the base icon set earlier in doUpdate is left
    // unbadged.
    if (sessionWasNotInitialized!!.value == true) {
      return
    }

    if (isAccessOn(userManager)) {
      with(IconManager.getInstance()) {
        presentation.icon = withIconBadge(presentation.icon, IconBadge.SUCCESS)
        presentation.hoveredIcon = withIconBadge(presentation.hoveredIcon, IconBadge.SUCCESS)
      }
    }
  }


  private fun updateIcons(presentation: Presentation, userManager: UserManager) {
    // Three states: never enabled shows the neutral icon, and afterwards access on or off picks
    // the matching icon, each with an arrow overlay.
    val icon: Icon = if (sessionWasNotInitialized!!.value == true) {
      layeredIconWithArrowDown(AllIcons.CodeWithMe.CwmAccess)
    }
    else {
      if (isAccessOn(userManager)) {
        layeredIconWithArrowDown(AllIcons.CodeWithMe.CwmAccessOn)
      }
      else {
        layeredIconWithArrowDown(AllIcons.CodeWithMe.CwmAccessOff)
      }
    }

    presentation.icon = icon


    // Must follow the icon assignment because the hovered icon is built on top of
    // presentation.icon.
    updateHoveredIcon(presentation)
  }

  /**
   * With no users the session flag alone decides; with users present a JVM boolean system property
   * can also force access on.
   */
  private fun isAccessOn(userManager: UserManager) = if (userManager.users.isEmpty()) userManager.sessionEnabled.value
  else (java.lang.Boolean.getBoolean(decodedString(-1541252130 - 10189, -1541252130 - 9140, 76872865929863L.toInt())) || userManager.sessionEnabled.value)

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return

    // Prefers the button that was stored in the presentation when the component was created, and
    // falls back to searching the project frame; if neither is found, nothing happens.
    val toolbar = (e.presentation.getClientProperty(CustomComponentAction.COMPONENT_KEY) as? CwmShowPopupButton) ?: run {
      findCurrentShowPopupButton(project) ?: return
    }

    toolbar.showPopup(e)
    return
  }

  abstract override fun getText(): String

  abstract override fun getDescription(): String

  class CwmShowPopupButton(val action: CWMShowPopupAction, val presentation: Presentation, val place: String)
    : ActionButton(action, presentation, place, calcMinSize(place)) {

    companion object {
      private val BUTTON_STRINGS: Array<String> = ArrayList<String>().apply {
        unpackStrings("", 6, 6, BUTTON_MASK, this)
        unpackStrings("", 5, 100, BUTTON_MASK, this)
      }.toTypedArray()
      /**
       * Holds seven cache slots, one per string unpacked above.
       */
      private val BUTTON_STRING_CACHE = arrayOfNulls<String>(7)

      private fun decodedButtonString(seed: Int, salt: Int, key: Int) =
        decodeString(seed, salt, key, 0xfffffe83.toInt(), BUTTON_STRINGS, BUTTON_STRING_CACHE, BUTTON_TABLE)
    }

    /**
     * Created at construction, disposed and cleared on removeNotify, and recreated on the next
     * addNotify.
     */
    var popup: ToolbarActionTrackingPopup? = null

    init {
      initPopup()
    }

    private fun initPopup() {
      popup = ToolbarActionTrackingPopup()

      // In one specific place the popup is created but not assigned to the presentation at the
      // bottom-left anchor.
      if (place == decodedButtonString(680253300 - 14874, 680253300 - 17650, 55017850823642L.toInt())) {
        return
      }

      popup?.assignTo(presentation, GotItTooltip.BOTTOM_LEFT)
    }

    override fun actionPerformed(event: AnActionEvent) {
      showPopup(event)
    }

    /**
     * Shows nothing when there is no project, when the project's frame is not an IdeFrame, or when
     * the popup has been disposed.
     */
    fun showPopup(event: AnActionEvent) {
      val project = event.project ?: return
      val frame = WindowManager.getInstance().getFrame(project)
      if (frame !is IdeFrame) return

      val popup = popup

      if (popup != null) {
        popup.show(event.dataContext, this)
      }
    }

    override fun addNotify() {
      super.addNotify()
      // The guard prevents a second popup because init already created one before the first
      // attach.
      if (popup != null) return
      initPopup()
    }

    override fun removeNotify() {
      super.removeNotify()

      val popup = popup ?: return
      // Disposing on detach frees the popup, and nulling the field lets addNotify tell that a new
      // one is needed.
      Disposer.dispose(popup)
      this.popup = null
    }
  }

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    // Text and description come from the subclass for every place except one, where the
    // presentation keeps what it already had.
    if (place != decodedString(-1872990300 - -(-25669).toChar().code, -1872990300 - -(-15906).toChar().code, 131204533904852L.toInt())) {
      presentation.text = getText()
      presentation.description = getDescription()
    }

    return CwmShowPopupButton(this, presentation, place).apply {
      isOpaque = false
      // The button is transparent and uses the theme's toolbar insets, which differ for the main
      // toolbar.
      border = JBUI.Borders.empty(Toolbar.toolbarButtonInsets(ActionPlaces.isMainToolbar(place)))
    }
  }

  private fun layeredIconWithArrowDown(icon: Icon): LayeredIcon {
    val layeredIcon = LayeredIcon(2)
    layeredIcon.setIcon(icon, 0, 0, 0)
    // The drop triangle goes in layer 1 at a scaled offset of 18 horizontally and 7.5 vertically,
    // truncated to whole pixels.
    layeredIcon.setIcon(AllIcons.General.ButtonDropTriangle, 1, JBUI.scale(18), JBUIScale.scale(7.5f).toInt())
    return layeredIcon
  }


  override fun getTooltipLink(owner: JComponent?): TooltipLinkProvider.TooltipLink? {
    // The link text and URL are the bundle values resolved at construction; clicking opens the URL
    // in the system browser.
    return TooltipLinkProvider.TooltipLink(learnMore) { BrowserUtil.browse(learnMoreLink) }
  }

  private fun updateHoveredIcon(presentation: Presentation) {
    val layeredIcon = LayeredIcon(2)
    // Layer 0 is an empty icon tinted with the theme's hover background, and layer 1 draws the
    // current icon over it.
    layeredIcon.setIcon(IconUtil.colorize(IconUtil.getEmptyIcon(true), JBUI.CurrentTheme.ActionButton.hoverBackground()), 0, 0)
    layeredIcon.setIcon(presentation.icon, 1, 0)
    presentation.hoveredIcon = layeredIcon
  }
}
