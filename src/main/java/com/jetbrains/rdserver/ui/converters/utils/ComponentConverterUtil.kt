/*
 * Converts Swing component state into Be UI model controls by copying visibility, enabled, focus
 * and tooltip flags, turning borders into margins or titled borders, and adding explicit size
 * limits in popup and tree-grid contexts. Text setters strip mnemonic markers and store the
 * shortcut index on the target control. Other helpers fire a synthetic left click on a component
 * and tell whether a component sits in a modal or settings-host window. A private string table is
 * unpacked when the object is initialised, and each entry is decoded on first use and cached.
 */
package com.jetbrains.rdserver.ui.converters.utils

import com.intellij.codeInsight.codeVision.ui.popup.layouter.center
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.ui.ClickListener
import com.intellij.ui.border.IdeaTitledBorder
import com.intellij.ui.border.NamedBorder
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTitledBorder
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.ui.bedsl.dsl.withMinSize
import com.jetbrains.rd.ui.bedsl.dsl.withPreferredSize
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import java.awt.Color
import java.awt.Component
import java.awt.Dialog
import java.awt.Dimension
import java.awt.Insets
import java.awt.Point
import java.awt.Rectangle
import java.awt.Window
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.lang.reflect.InvocationTargetException
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.RootPaneContainer
import javax.swing.SwingUtilities
import javax.swing.plaf.UIResource
import org.jetbrains.annotations.Nls

object ComponentConverterUtil {
  /**
   * Copies the four basic flags in one pass; a hidden component gets invisibleState rather than a
   * fixed value, so callers can choose between Hidden and another ControlVisibility.
   */
  fun BeControl.initDefaultProperties(component: JComponent, invisibleState: ControlVisibility = ControlVisibility.Hidden) {
    visible.set(component.getControlVisibility(invisibleState))
    enabled.set(component.isEnabled)
    focusable.set(component.isFocusable)
    tooltip.set(component.toolTipText)
  }

  fun Component.getControlVisibility(invisibleState: ControlVisibility = ControlVisibility.Hidden): ControlVisibility =
    if (isVisible) ControlVisibility.Visible else invisibleState

  /**
   * Infix or binds tighter than ==, so this ORs all four sides and is true only when every side is
   * zero; (0,2,0,0) gives 2 and therefore false.
   */
  fun Insets.isEmpty(): Boolean {
    return left or top or right or bottom == 0
  }

  /**
   * Returns the same control when all insets are zero, so no empty margin is attached.
   */
  fun BeControl.withMargin(insets: Insets): BeControl {
    if (insets.isEmpty()) return this
    // JBInsets hold values already scaled for the screen, so they are descaled before building the
    // margin; plain Insets are passed through unchanged.
    val margin = when (insets) {
      is JBInsets -> BeMarginsBuilder.margin(
        BeUtil.descale(insets.left),
        BeUtil.descale(insets.top),
        BeUtil.descale(insets.right),
        BeUtil.descale(insets.bottom)
      )
      else -> BeMarginsBuilder.margin(insets.left, insets.top, insets.right, insets.bottom)
    }

    return withMargin(margin)
  }

  /**
   * Unlike withMargin, this copies the values as they are, with no descaling for JBInsets.
   */
  fun Insets.toBeMargin(): BeMargin =
    BeMarginsBuilder.margin(left, top, right, bottom)

  fun String.toBeLabel(): BeLabel {
    val label = BeLabel(false)
    label.text.set(this)
    return label
  }

  /**
   * Toolbars and editor components never have their border converted; a JTree is skipped only
   * inside a scroll pane; any other component is skipped only when it is invisible inside a tree
   * grid.
   */
  private fun Component.doNotConvertBorder(conversionContext: BeConversionContext): Boolean {
    if (this is ActionToolbar) return true
    if (this is EditorComponentImpl) return true
    if (this is JTree) return conversionContext == BeConversionContext.SCROLL_PANE
    return !isVisible && conversionContext == BeConversionContext.TREE_GRID
  }

  fun BeControl.withBorder(component: JComponent, conversionContext: BeConversionContext): BeControl {
    if (component.doNotConvertBorder(conversionContext)) return this

    // A component without a border leaves the control unchanged.
    val border = component.border ?: return this
    return when {
      // A titled border keeps its title, uses only the left inside inset as the title indent, and
      // turns the outside insets into the border margin.
      border is IdeaTitledBorder -> withBorder(BeTitledBorder(border.title, border.insideInsets.left, border.outsideInsets.toBeMargin()))
      // Status bar widget borders, both the plain one and the icon one, are matched by name and
      // add nothing to the control.
      border is NamedBorder && border.name == JBUI.CurrentTheme.StatusBar.Widget.borderName() -> {
        this
      }
      border is NamedBorder && border.name == JBUI.CurrentTheme.StatusBar.Widget.iconBorderName() -> {
        this
      }
      else -> {
        // Any other border is reduced to its insets for this component, which then go through the
        // zero check and descaling in withMargin.
        val insets = border.getBorderInsets(component)
        withMargin(insets)
      }
    }
  }

  private fun BeConversionContext.shouldConvertSizeConstraints(): Boolean {
    return when (this) {
      BeConversionContext.POPUP, BeConversionContext.TREE_GRID -> true
      else -> false
    }
  }

  fun BeControl.withSizeConstraints(component: JComponent, conversionContext: BeConversionContext): BeControl {
    // Size limits are copied only for POPUP and TREE_GRID; every other context returns the control
    // untouched.
    if (!conversionContext.shouldConvertSizeConstraints()) return this

    // Both sides must be positive, so a preferred size of 0x30 is ignored.
    fun Dimension.isNotEmpty(): Boolean {
      return width > 0 && height > 0
    }

    var control = this

    // Each limit is applied only when it was set explicitly on the component, not merely computed
    // by its layout, and each applied call replaces control with the returned value.
    if (component.isPreferredSizeSet && component.preferredSize.isNotEmpty()) {
      control = control.withPreferredSize(component.preferredSize.width, component.preferredSize.height)
    }

    if (component.isMaximumSizeSet && component.maximumSize.isNotEmpty()) {
      control = control.withMaxSize(component.maximumSize.width, component.maximumSize.height)
    }

    if (component.isMinimumSizeSet && component.minimumSize.isNotEmpty()) {
      control = control.withMinSize(component.minimumSize.width, component.minimumSize.height)
    }

    return control
  }

  internal fun BeAbstractText.setTextFrom(
    text: @Nls String?,
    currentForeground: Color? = null,
    mnemonicIndex: Int = -1,
  ) {
    // The mnemonic is handled first, so shortcutIndex is set even for text types that neither
    // branch below handles.
    val text = this.processMnemonic(text, mnemonicIndex)

    // Rich text also receives the foreground colour, but only a custom one, since theme colours
    // are dropped by customForeground.
    when (this) {
      is BeRichText -> this.text.set(text.toRichText(currentForeground.customForeground))

      is BeLabel -> this.text.set(text)
    }
  }

  private fun BeAbstractText.processMnemonic(text: @Nls String?, mnemonicIndex: Int): String {
    // A null text is treated as empty, so the function always returns a non-null string.
    val text = text ?: ""

    // Text that begins with this fixed prefix, compared ignoring case, is returned as it is and
    // leaves shortcutIndex untouched.
    if (text.startsWith(decryptString(-773784062, 773795213, -773785402), true)) {
      return text
    }

    // A non-negative mnemonicIndex is trusted and the text kept whole; otherwise the index is
    // found in the text and the mnemonic marker removed from the returned copy.
    val index = if (mnemonicIndex >= 0) mnemonicIndex else UIUtil.getDisplayMnemonicIndex(text)
    val strippedText = if (mnemonicIndex >= 0) text else UIUtil.removeMnemonic(text)
    shortcutIndex.set(index)
    return strippedText
  }

  /**
   * Colours that implement UIResource come from the look and feel, so they map to null and the
   * client's default is used instead.
   */
  internal val Color?.customForeground: Color?
    get() = if (this is UIResource) null else this

  /**
   * Falls back to the data id's string form only when controlId is empty, and to an empty string
   * when no data id is set either.
   */
  internal fun BeControl.getControlOrDataId(): String = when {
    this.controlId.value.isEmpty() -> this.dataId.valueOrNull?.toString() ?: ""
    else -> this.controlId.value
  }

  internal fun JComponent.sendSyntheticClick(
    clickCount: Int,
    bounds: Rectangle?,
  ) {
    // The click lands at the centre of the given bounds, or at the component's origin (0,0) when
    // bounds is null.
    val clickPoint = bounds?.center ?: Point()
    // The event time is obtained through an indirect static call resolved at runtime
    val arguments = ReflectiveCalls.callArguments()
    val method = ReflectiveCalls.lookupMethod(3322474676094981246L, 118382318268370L)
    // The reflective call wraps any exception thrown by the target in InvocationTargetException;
    // unwrapping rethrows the original so callers see the real failure.
    val eventTime = try {
      method.invoke(null, *arguments) as Long
    } catch (e: InvocationTargetException) {
      throw e.targetException
    }
    // A left-button press with the given click count and no popup trigger, addressed to this
    // component in its own coordinates.
    val clickEvent = ClickListener.SyntheticClickEvent(
      this,
      eventTime,
      InputEvent.BUTTON1_DOWN_MASK,
      clickPoint.x,
      clickPoint.y,
      clickCount,
      false,
      MouseEvent.BUTTON1
    )
    // The event is handed straight to the IDE event queue's dispatchEvent instead of being posted
    // for later.
    IdeEventQueue.getInstance().dispatchEvent(clickEvent)
  }

  internal fun isComponentInModalWindowLikeContext(component: Component?): Boolean {
    if (component == null) return false
    // A null component, or one not yet inside any window, counts as not modal.
    val window = SwingUtilities.getWindowAncestor(component) ?: return false
    if (isWindowOrItsAncestorModal(window)) return true
    // A non-modal window still qualifies when its root pane carries the settings-host marker set
    // to exactly Boolean true.
    return (window as? RootPaneContainer)?.rootPane?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true
  }

  /**
   * Walks up the owner chain one window per call and stops at the first modal Dialog or at a
   * window with no owner.
   */
  internal fun isWindowOrItsAncestorModal(window: Window): Boolean {
    if (window is Dialog && window.isModal) return true
    val owner = window.owner ?: return false
    return isWindowOrItsAncestorModal(owner)
  }

  /**
   * Filled once when the object is initialised, before any caller can reach decryptString.
   */
  private val encodedStrings: Array<String?> = unpackStrings()
  /**
   * Per-index cache of decoded entries, sized like the packed table so the same index addresses
   * both arrays.
   */
  private val decodedStrings = arrayOfNulls<String>(19)

  // Restores the packed string table: each segment is followed by the length of the next one
  private fun unpackStrings(): Array<String?> {
    val strings = arrayOfNulls<String>(19)
    // The second call starts at the index returned by the first, so its entries follow the first
    // batch in the same array.
    val count = unpackSegments("", 6, 32, strings, 0)
    unpackSegments("", 19, 123, strings, count)
    return strings
  }

  /**
   * Reads a segment of the current length, rewrites each character, stores the interned result at
   * the next index, then takes the character after the segment as the length of the next one; it
   * returns the next free index once no data is left.
   */
  private fun unpackSegments(data: String, firstLength: Int, mask: Int, target: Array<String?>, startIndex: Int): Int {
    var count = startIndex
    var position = 0
    var length = firstLength
    while (true) {
      val chars = data.substring(position, position + length).toCharArray()
      for (i in chars.indices) {
        // The salt repeats every seven characters and is combined with the per-call mask before
        // each character is XORed.
        val salt = when (i % 7) {
          0 -> 60
          1 -> 109
          2 -> 92
          3 -> 70
          4 -> 87
          5 -> 124
          else -> 79
        }
        chars[i] = (chars[i].code xor (mask xor salt)).toChar()
      }
      target[count++] = String(chars).intern()
      val next = position + length
      if (next >= data.length) return count
      length = data[next].code
      position = next + 1
    }
  }

  // Decodes an entry of the string table once and caches the result
  private fun decryptString(id: Int, seed: Int, key: Int): String {
    // The 16-bit index comes from id and key alone; a cached entry is returned immediately, so
    // each index is decoded at most once.
    val index = (id xor key xor 0x6d4) and 0xffff
    decodedStrings[index]?.let { return it }
    val chars = encodedStrings[index]!!.toCharArray()
    // The low byte of the entry's first character picks an offset from this fixed 256-value
    // lookup, which both running keys subtract.
    val offset = when (chars[0].code and 0xff) {
      0 -> 23; 1 -> 101; 2 -> 200; 3 -> 141; 4 -> 191; 5 -> 207; 6 -> 27; 7 -> 91
      8 -> 36; 9 -> 235; 10 -> 84; 11 -> 211; 12 -> 3; 13 -> 53; 14 -> 99; 15 -> 38
      16 -> 58; 17 -> 167; 18 -> 248; 19 -> 11; 20 -> 155; 21 -> 1; 22 -> 143; 23 -> 183
      24 -> 42; 25 -> 119; 26 -> 195; 27 -> 162; 28 -> 7; 29 -> 149; 30 -> 70; 31 -> 56
      32 -> 68; 33 -> 247; 34 -> 174; 35 -> 88; 36 -> 115; 37 -> 190; 38 -> 0; 39 -> 69
      40 -> 176; 41 -> 77; 42 -> 96; 43 -> 50; 44 -> 210; 45 -> 30; 46 -> 64; 47 -> 238
      48 -> 213; 49 -> 78; 50 -> 169; 51 -> 33; 52 -> 177; 53 -> 249; 54 -> 35; 55 -> 6
      56 -> 148; 57 -> 221; 58 -> 18; 59 -> 250; 60 -> 106; 61 -> 105; 62 -> 95; 63 -> 125
      64 -> 89; 65 -> 193; 66 -> 188; 67 -> 134; 68 -> 180; 69 -> 59; 70 -> 86; 71 -> 215
      72 -> 44; 73 -> 165; 74 -> 231; 75 -> 57; 76 -> 219; 77 -> 150; 78 -> 244; 79 -> 187
      80 -> 2; 81 -> 140; 82 -> 189; 83 -> 237; 84 -> 212; 85 -> 144; 86 -> 182; 87 -> 90
      88 -> 20; 89 -> 216; 90 -> 234; 91 -> 246; 92 -> 87; 93 -> 63; 94 -> 164; 95 -> 225
      96 -> 217; 97 -> 76; 98 -> 25; 99 -> 168; 100 -> 94; 101 -> 145; 102 -> 10; 103 -> 102
      104 -> 138; 105 -> 184; 106 -> 82; 107 -> 241; 108 -> 227; 109 -> 71; 110 -> 16; 111 -> 166
      112 -> 128; 113 -> 65; 114 -> 26; 115 -> 121; 116 -> 233; 117 -> 202; 118 -> 113; 119 -> 118
      120 -> 117; 121 -> 186; 122 -> 209; 123 -> 103; 124 -> 146; 125 -> 43; 126 -> 55; 127 -> 199
      128 -> 40; 129 -> 60; 130 -> 135; 131 -> 205; 132 -> 214; 133 -> 24; 134 -> 52; 135 -> 252
      136 -> 185; 137 -> 159; 138 -> 130; 139 -> 171; 140 -> 161; 141 -> 181; 142 -> 253; 143 -> 80
      144 -> 37; 145 -> 158; 146 -> 73; 147 -> 49; 148 -> 28; 149 -> 19; 150 -> 107; 151 -> 14
      152 -> 47; 153 -> 133; 154 -> 236; 155 -> 12; 156 -> 51; 157 -> 196; 158 -> 224; 159 -> 116
      160 -> 198; 161 -> 48; 162 -> 240; 163 -> 230; 164 -> 100; 165 -> 131; 166 -> 172; 167 -> 153
      168 -> 108; 169 -> 93; 170 -> 13; 171 -> 98; 172 -> 124; 173 -> 120; 174 -> 178; 175 -> 175
      176 -> 126; 177 -> 111; 178 -> 31; 179 -> 15; 180 -> 79; 181 -> 160; 182 -> 163; 183 -> 81
      184 -> 92; 185 -> 109; 186 -> 132; 187 -> 45; 188 -> 147; 189 -> 5; 190 -> 232; 191 -> 67
      192 -> 114; 193 -> 29; 194 -> 136; 195 -> 139; 196 -> 201; 197 -> 243; 198 -> 9; 199 -> 142
      200 -> 75; 201 -> 83; 202 -> 54; 203 -> 152; 204 -> 222; 205 -> 157; 206 -> 197; 207 -> 66
      208 -> 218; 209 -> 127; 210 -> 41; 211 -> 179; 212 -> 206; 213 -> 72; 214 -> 204; 215 -> 194
      216 -> 220; 217 -> 112; 218 -> 34; 219 -> 39; 220 -> 46; 221 -> 85; 222 -> 137; 223 -> 156
      224 -> 203; 225 -> 122; 226 -> 61; 227 -> 255; 228 -> 22; 229 -> 154; 230 -> 74; 231 -> 151
      232 -> 170; 233 -> 242; 234 -> 97; 235 -> 239; 236 -> 104; 237 -> 110; 238 -> 251; 239 -> 254
      240 -> 173; 241 -> 129; 242 -> 245; 243 -> 223; 244 -> 192; 245 -> 229; 246 -> 228; 247 -> 62
      248 -> 32; 249 -> 123; 250 -> 21; 251 -> 17; 252 -> 226; 253 -> 208; 254 -> 4
      else -> 8
    }
    // Bits 0-7 of seed xor key seed the key for even positions and bits 8-15 the key for odd
    // positions; a negative result wraps into 0-255, so a byte of 10 with offset 20 gives -10,
    // then 246.
    val mixed = seed xor key
    var evenKey = (mixed and 0xff) - offset
    if (evenKey < 0) {
      evenKey += 256
    }
    var oddKey = ((mixed and 0xffff) ushr 8) - offset
    if (oddKey < 0) {
      oddKey += 256
    }
    // After each character the key for its parity is rotated right by three within eight bits and
    // XORed with the newly written character, so each output depends on every earlier character of
    // the same parity; a key of 1 rotates to 0x20.
    for (i in chars.indices) {
      if (i % 2 == 0) {
        chars[i] = (chars[i].code xor evenKey).toChar()
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
      } else {
        chars[i] = (chars[i].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
      }
    }
    // Interning lets repeated lookups share one String instance, which the cache then keeps for
    // later calls.
    val decoded = String(chars).intern()
    decodedStrings[index] = decoded
    return decoded
  }
}
