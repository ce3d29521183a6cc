/*
 * Renders a clickable toolbar element that shows an icon, a status label and host text taken from
 * an action's Presentation, and runs that action on click. The constructor fills the labels from
 * the presentation and registers a property listener that keeps them in step afterwards. Mouse
 * events, including ones the child labels pass up in one toolbar place, set rollover and pressed
 * flags; getPopState turns those flags into a state that picks the painted background and decides
 * whether a release performs the action. Strings used as keys come from an encoded table in the
 * companion object, decoded on first use and cached.
 */
package com.jetbrains.thinclient.unattendedHost.controlCenter.ui

import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.HelpTooltip
import com.intellij.ide.ui.UISettings
import com.intellij.internal.statistic.collectors.fus.ui.persistence.ToolbarClicksCollector
import com.intellij.openapi.actionSystem.ActionButtonComponent
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionButtonLook
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.wm.impl.customFrameDecorations.header.toolbar.getHeaderBackgroundColor
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.JBUI.CurrentTheme.MainToolbar
import com.intellij.util.ui.accessibility.ScreenReader
import com.jetbrains.thinclient.unattendedHost.controlCenter.StatusLabelUpdate
import com.jetbrains.thinclient.unattendedHost.controlCenter.UnattendedHostMenuLabelAction
import java.awt.AWTEvent
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Insets
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.awt.geom.RoundRectangle2D
import java.beans.PropertyChangeListener
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JPanel
import org.jetbrains.annotations.Nls

/**
 * The panel acts as its own button: it owns the action, the place string used for events and
 * statistics, and the presentation it mirrors.
 */
internal class HostLabelDropdown(
  private val action: AnAction,
  private val place: String,
  private val presentation: Presentation
) : JPanel(), ActionButtonComponent {
  internal val newUiBorders: Insets = MainToolbar.Dropdown.borderInsets()
  /**
   * Each child label passes its own mouse events to fixHoveringOnMainToolbar so that hover and
   * press over the label can reach the panel's state.
   */
  private val iconLabel = object : JLabel(AllIcons.Debugger.Console) {
    override fun processMouseEvent(e: MouseEvent) {
      super.processMouseEvent(e)
      fixHoveringOnMainToolbar(e)
    }
  }
  private val hostLabel = object : JLabel() {
    override fun processMouseEvent(e: MouseEvent) {
      super.processMouseEvent(e)
      fixHoveringOnMainToolbar(e)
    }
  }
  private val statusLabel: StatusLabel = object : StatusLabel() {
    override fun processMouseEvent(e: MouseEvent) {
      super.processMouseEvent(e)
      fixHoveringOnMainToolbar(e)
    }
  }

  private val look = ActionButtonLook.SYSTEM_LOOK
  /**
   * Tracks whether hostLabel is currently attached, so updateShowState adds or removes it only on
   * a real change.
   */
  private var _shouldShow: Boolean = true
  /**
   * True while the pointer is over the panel; a release performs the action only while this holds.
   */
  private var myRollover: Boolean = false
  /**
   * Set on a left press and cleared on release; together with myRollover it yields PUSHED from
   * getPopState.
   */
  private var myMouseDown: Boolean = false

  init {
    layout = BoxLayout(this, BoxLayout.X_AXIS)
    isOpaque = false

    border = BorderFactory.createEmptyBorder()
    // In the new UI the empty border is replaced by a 3-pixel top inset.
    if (ExperimentalUI.isNewUI()) border = JBUI.Borders.emptyTop(3)

    background = JBColor.PanelBackground
    isFocusable = ScreenReader.isActive()

    // Without this mask the panel's own processMouseEvent would not be called for clicks, since no
    // mouse listener is added here.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK)

    if (presentation.text != null) hostLabel.setText(presentation.text)
    iconLabel.icon = presentation.icon

    (presentation.getClientProperty(UnattendedHostMenuLabelAction.STATUS_KEY) as StatusLabelUpdate?)?.let {
      (kind, name) ->
      statusLabel.updateStatus(kind, name)
    }

    // Branch keys come from the decoded table; a value of the wrong type is ignored by the safe
    // casts, leaving the current label contents unchanged.
    presentation.addPropertyChangeListener(PropertyChangeListener { e ->
      when (e.getPropertyName()) {
        decryptString(919563617, -919545290, 49161115229561L.toInt()) -> (e.newValue as? String)?.let {
          this.text = it
          return@PropertyChangeListener
        }

        decryptString(919563616, 919553265, 49161115229561L.toInt()) -> {
          this.tooltipText = e.newValue as? String
        }

        decryptString(919563623, -919538668, 49161115229561L.toInt()) -> (e.newValue as? Icon)?.let{
          iconLabel.icon = it
          return@PropertyChangeListener
        }

        // Status updates are destructured into kind and name and passed on, the same way the
        // constructor applies the initial value.
        UnattendedHostMenuLabelAction.STATUS_KEY.toString() -> (e.newValue as? StatusLabelUpdate)?.let {
          (kind, name) ->
          statusLabel.updateStatus(kind, name)
        }

      }
    })

    // backgroundColor is evaluated once here with the starting pop state; paintComponent reads it
    // again on each paint.
    background = backgroundColor
    // Child order fixes the layout left to right: icon, status, then host text.
    add(iconLabel)
    add(statusLabel)
    add(hostLabel)
  }

  private var text: String
    get() = hostLabel.text
    set(value) {
      hostLabel.setText(value)
    }

  private var tooltipText: String?
    get() = hostLabel.toolTipText
    set(value) {
      updateToolTipText(value)
    }

  /**
   * The label's event is passed on unchanged, so its source and coordinates still belong to the
   * label; for any other place the labels' events stop at the labels.
   */
  fun fixHoveringOnMainToolbar(e: MouseEvent) {
    if (place == decryptString(1517334727, 1517331285, 8716005966032L.toInt())) {
      processMouseEvent(e)
    }
  }

  /**
   * Hiding removes hostLabel and showing appends it again; since it is added last, the order icon,
   * status, host is kept. While hidden, backgroundColor yields null for hover and press, so no
   * rounded background is drawn.
   */
  fun updateShowState(shouldShow: Boolean) {
    if (shouldShow) {
      if (!_shouldShow) {
        add(hostLabel)
      }
    } else {
      if (_shouldShow) {
        remove(hostLabel)
      }
    }
    _shouldShow = shouldShow
  }

  override fun paintComponent(g: Graphics) {
    if (ExperimentalUI.isNewUI()) {
      paintBackgroundNewUi(g)
    } else {
      look.paintBackground(g, this)
    }
  }

  private fun paintBackgroundNewUi(g: Graphics) {
    // At pop state 0 nothing is painted and, because the panel is not opaque, whatever lies behind
    // shows through.
    if (0 == getPopState()) return

    val r = Rectangle(this.size)
    val backgroundColor = backgroundColor ?: return

    val c = g.create() as Graphics2D
    try {
      c.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
      c.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE)

      // The fill uses the toolbar's hover arc for both corner radii, so the highlight matches
      // main-toolbar buttons.
      val arc = MainToolbar.Button.hoverArc().float
      c.setColor(backgroundColor)
      c.fill(RoundRectangle2D.Float(r.x.toFloat(), r.y.toFloat(),
                                    r.width.toFloat(), r.height.toFloat(),
                                    arc, arc)
      )
    } finally {
      // Disposing the copy keeps the rendering hints and color out of the Graphics passed in.
      c.dispose()
    }
  }

  override fun updateUI() {
    if (ExperimentalUI.isNewUI()) {
      super.updateUI()
    } else {
      // updateUI runs from the JPanel constructor before look is initialized
      look?.updateUI()
    }
  }

  /**
   * With IDE help tooltips off, a plain Swing tooltip is used; otherwise any installed HelpTooltip
   * is disposed first so repeated updates do not stack, and a null or empty description leaves
   * none.
   */
  private fun updateToolTipText(description: @Nls String?) {
    if (!UISettings.isIdeHelpTooltipEnabled()) {
      setToolTipText(description)
      return
    }

    HelpTooltip.dispose(this as java.awt.Component)
    if (!description.isNullOrEmpty()) {
      HelpTooltip().setDescription(description).installOn(this)
    }
  }

  /**
   * Presses with the meta modifier or any button other than the left one are ignored for press and
   * release handling.
   */
  private fun checkSkipPressForEvent(e: MouseEvent): Boolean {
    if (e.isMetaDown) return true
    if (e.button != MouseEvent.BUTTON1) return true
    return false
  }

  private fun performAction(e: MouseEvent) {
    // The event is built from this component's data context with the toolbar UI kind, so the
    // action sees the same place as toolbar buttons.
    val dataContext = DataManager.getInstance().getDataContext(this)
    val event = AnActionEvent.createEvent(
      dataContext, presentation, place, ActionUiKind.TOOLBAR, e)

    // The action is first updated against this event; if that check fails, or the panel is
    // disabled, nothing runs and no click is recorded.
    if (!ActionUtil.lastUpdateAndCheckDumb(action, event, false)) {
      return
    }
    if (!isEnabled) {
      return
    }
    ActionUtil.performDumbAwareWithCallbacks(action, event) {
      actionPerformed(event)
    }
    if (event.getInputEvent() is MouseEvent) {
      // Only clicks whose event carries a mouse input are counted in toolbar click statistics.
      ToolbarClicksCollector.record(action, place, e as InputEvent, event.dataContext)
    }
    // Refreshing the owning toolbar at once lets presentation changes made by the action show
    // without waiting for the next update cycle.
    ActionToolbar.findToolbarBy(this)?.updateActionsImmediately()
  }

  private fun actionPerformed(event: AnActionEvent) {
    HelpTooltip.hide(this)
    action.actionPerformed(event)
  }

  override fun processMouseEvent(e: MouseEvent) {
    super.processMouseEvent(e)
    // Events already consumed by a listener are not treated as clicks.
    if (e.isConsumed) return
    val skipPress = checkSkipPressForEvent(e)

    when (e.id) {
      MouseEvent.MOUSE_PRESSED -> {
        if (!skipPress) {
          if (isEnabled) {
            myMouseDown = true
            repaint()
          }
        }
      }

      // Performing only while myRollover is true means pressing, dragging off the panel and
      // releasing does nothing.
      MouseEvent.MOUSE_RELEASED -> {
        if (!skipPress) {
          if (isEnabled) {
            myMouseDown = false
            if (myRollover) {
              performAction(e)
            }
            repaint()
          }
        }
      }

      // Enter and exit change rollover whether or not the panel is enabled or the button counts,
      // so the highlight follows the pointer.
      MouseEvent.MOUSE_ENTERED -> {
        myRollover = true
        repaint()
      }

      MouseEvent.MOUSE_EXITED -> {
        myRollover = false
        repaint()
      }
    }
  }

  override fun getPreferredSize(): Dimension {
    // Width comes from the BoxLayout of the three labels; height is pinned to the toolbar's
    // minimum button height.
    return Dimension(super.getPreferredSize().width, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE.height)
  }

  override fun getPopState(): Int {
    if (myRollover) {
      // Pressed while hovered gives PUSHED, hovered alone gives POPPED; a disabled panel falls
      // through to the focus check.
      if (myMouseDown && isEnabled) return ActionButtonComponent.PUSHED
      if (isEnabled) return ActionButtonComponent.POPPED
    }

    return if (isFocusOwner) 2 else ActionButtonComponent.NORMAL
  }

  /**
   * Hover and press use the header background for the current state; every other state uses a
   * named theme color with the foreground color as fallback.
   */
  private val backgroundColor: Color?
    get() {
      when (getPopState()) {
        ActionButtonComponent.PUSHED, ActionButtonComponent.POPPED -> {
          if (!_shouldShow) return null

          return getHeaderBackgroundColor(this, getPopState())
        }
      }

      return JBColor.namedColor(decryptString(-734811829, 734790129, 117694253996368L.toInt()), JBColor.foreground())
    }

  companion object {
    /**
     * Per-position XOR values, cycled every 7 characters while unpacking the string table.
     */
    private val CHUNK_KEYS = intArrayOf(105, 97, 30, 105, 48, 93, 17)

    /**
     * 256 entries, indexed by the low byte of an entry's first character, giving the amount
     * subtracted from both starting keys in decryptString.
     */
    private val SHIFT_TABLE = intArrayOf(
      86, 64, 90, 238, 9, 223, 1, 230, 193, 112,
      178, 95, 10, 58, 138, 24, 133, 162, 233, 180,
      160, 59, 56, 215, 235, 44, 124, 251, 209, 159,
      94, 83, 252, 189, 154, 27, 132, 85, 229, 60,
      181, 18, 65, 37, 176, 218, 232, 198, 87, 130,
      245, 253, 157, 197, 177, 103, 74, 72, 80, 62,
      43, 54, 51, 228, 119, 121, 249, 225, 31, 149,
      40, 6, 201, 136, 195, 224, 96, 147, 158, 26,
      203, 175, 127, 234, 111, 239, 100, 151, 242, 243,
      219, 247, 207, 76, 217, 156, 67, 12, 101, 34,
      92, 214, 78, 227, 5, 148, 99, 120, 14, 115,
      131, 212, 23, 36, 166, 153, 32, 53, 128, 174,
      163, 107, 184, 190, 2, 202, 231, 206, 42, 82,
      173, 211, 33, 47, 13, 69, 192, 170, 125, 41,
      187, 116, 250, 222, 143, 150, 221, 52, 118, 122,
      165, 109, 140, 113, 114, 105, 19, 70, 55, 15,
      25, 204, 226, 21, 172, 135, 88, 248, 66, 210,
      79, 123, 205, 137, 106, 20, 38, 196, 48, 185,
      236, 164, 168, 73, 188, 84, 179, 155, 0, 57,
      126, 246, 71, 240, 161, 63, 75, 144, 30, 16,
      39, 244, 152, 254, 200, 91, 183, 81, 97, 35,
      199, 167, 145, 255, 45, 186, 102, 104, 17, 8,
      237, 213, 89, 220, 110, 22, 142, 182, 4, 11,
      171, 129, 169, 3, 61, 216, 29, 208, 241, 108,
      7, 134, 191, 46, 93, 98, 50, 77, 139, 194,
      146, 28, 68, 141, 117, 49
    )

    /**
     * Encoded entries filled once by the companion initializer; decryptedStrings holds the
     * matching decoded values, filled lazily by slot.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    // Unpacks the encoded string table from its length-prefixed chunks.
    init {
      val strings = arrayOfNulls<String>(13)
      var count = 0
      var packed = ""
      var packedLength = packed.length
      var chunkLength = 6
      var offset = -1
      var key = 84
      var lastPart = false
      while (true) {
        offset++
        val chars = packed.substring(offset, offset + chunkLength).toCharArray()
        var i = 0
        do {
          // Each character is XORed with the pass key combined with CHUNK_KEYS at its position
          // modulo 7.
          chars[i] = (chars[i].code xor (key xor CHUNK_KEYS[i % 7])).toChar()
          i++
        } while (i < chars.size)
        strings[count++] = String(chars).intern()
        offset += chunkLength
        if (offset < packedLength) {
          // The character just after a chunk gives the length of the next chunk; offset++ at the
          // top of the loop then skips over it.
          chunkLength = packed[offset].code
          continue
        }
        if (lastPart) break
        packed = ""
        packedLength = packed.length
        chunkLength = 11
        offset = -1
        key = 117
        lastPart = true
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(13)
    }

    // Decodes an entry of the string table once and caches the result.
    private fun decryptString(slotKey: Int, seed: Int, key: Int): String {
      // The three arguments fold into a 16-bit slot index into the 13-entry tables; the same
      // triple always hits the same slot.
      val slot = (slotKey xor key xor 0x3012) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        val shift = SHIFT_TABLE[chars[0].code and 0xff]
        val mixed = seed xor key
        // Both starting keys are wrapped into 0..255: for example a low byte of 10 with shift 20
        // gives -10, which becomes 246.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key is rotated right by 3 within 8 bits and mixed with the decoded character, so
            // each character changes the key for the next one at the same parity; for example 1
            // rotates to 32.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // The decoded value is cached, so later calls for this slot skip decoding entirely.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
