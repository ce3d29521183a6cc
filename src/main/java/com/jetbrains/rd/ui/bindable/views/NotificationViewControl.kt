/*
 * Builds the Swing component for a notification model: a grid panel holding a padded content area
 * (the presentation view plus a slot for links), the model's toolbar and, when the model asks for
 * closing, a close icon. Background, border and text colour are all picked from the notification
 * type, and the links view is added later whenever the model's reactive links value becomes
 * non-null. The few literal strings the view needs are kept masked in the companion object and are
 * decoded and cached on first use by `decodeString`. `bind` relies on that decoding for its
 * tooltip key and layout constraints.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.codeInsight.hint.HintUtil
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.ui.JBColor
import com.intellij.ui.components.panels.NonOpaquePanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.NamedColorUtil
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeNotification
import com.jetbrains.ide.model.uiautomation.BeNotificationClose
import com.jetbrains.ide.model.uiautomation.BeNotificationType
import com.jetbrains.rd.ide.model.ColorId
import com.jetbrains.rd.ide.model.ThemeColorId
import com.jetbrains.rd.platform.colors.ColorHost
import com.jetbrains.rd.ui.RdUiBundle
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.bindable.views.utils.bindDefaultProperties
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.viewNotNull
import java.awt.BorderLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.SwingConstants

class NotificationViewControl(private val project: Project) : ViewBinder<BeNotification> {
  override fun bind(viewModel: BeNotification, lifetime: Lifetime): JComponent {
    // Truncates the long literal to its low 32 bits; the same mask is passed to every
    // `decodeString` call below, which folds it into both the slot and the decoding keys.
    val stringKey = 97325751059098L.toInt()
    // Computed once: the panel's grid layout and whether a close icon is created both follow this
    // flag, so the two always agree.
    val closeButton = viewModel.closeAction == BeNotificationClose.CLOSE
    val panel = BeComponents.getNewGridInstance { closeButton }

    val contentPanel = NonOpaquePanel(BorderLayout()).apply {
      border = JBUI.Borders.empty(6, 10)
    }

    val view = viewModel.presentation.getView(lifetime, project).apply {
      // For DEFAULT, `getForeground` returns the view's current foreground, so the presentation
      // keeps its own colour; all other types override it.
      foreground = getForeground(viewModel.type, this)
    }
    val toolbar = viewModel.toolbar.getView(lifetime, project)
    // The icon stays null when the model has no close action, so the grid receives only two
    // children in that case.
    val closeButtonView: JComponent? = if (closeButton) JLabel(null, AllIcons.Actions.Close, SwingConstants.RIGHT).apply {
      border = JBUI.Borders.empty(0, 2)
      addMouseListener(object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent) {
          // Clicking only hides the panel locally; nothing is written back to the view model.
          panel.isVisible = false
        }
      })
      toolTipText = RdUiBundle.message(decodeString(-1792120110 - 14589, 1792120110 + 17172, stringKey))
    } else null

    val toolbarPlace = NonOpaquePanel(BorderLayout())

    // Content view and link slot share one BorderLayout, each placed by a decoded constraint
    // string.
    contentPanel.add(view, decodeString(-1792120110 - 14592, 1792120110 - 1304, stringKey))
    contentPanel.add(toolbarPlace, decodeString(-1792120110 - 14591, 1792120110 + 2675, stringKey))

    panel.add(contentPanel)
    panel.add(toolbar)
    if (closeButtonView != null) {
      panel.add(closeButtonView)
    }

    // The `when` is exhaustive over the enum, so a new notification type must be added here, in
    // the border switch and in `getForeground`.
    panel.background = when (viewModel.type) {
      BeNotificationType.DEFAULT -> JBUI.CurrentTheme.Notification.BACKGROUND
      BeNotificationType.ERROR -> MessageType.ERROR.popupBackground
      BeNotificationType.SUCCESS -> MessageType.INFO.popupBackground
      BeNotificationType.INFO -> HintUtil.getInformationColor()
      BeNotificationType.WARNING -> MessageType.WARNING.popupBackground
      BeNotificationType.IDE_BACKGROUND -> JBColor.PanelBackground
    }

    if (viewModel.hasBorder) {
      val borderColor = when (viewModel.type) {
        BeNotificationType.DEFAULT -> JBUI.CurrentTheme.Tooltip.borderColor()
        BeNotificationType.ERROR -> MessageType.ERROR.borderColor
        // Uses the same darkened success colour as the SUCCESS foreground, so text and frame
        // match.
        BeNotificationType.SUCCESS -> ColorHost.getInstance().getColor(ThemeColorId(ColorId.Success)).darker()
        BeNotificationType.INFO -> MessageType.INFO.borderColor
        BeNotificationType.WARNING -> MessageType.WARNING.borderColor
        BeNotificationType.IDE_BACKGROUND -> JBColor.border()
      }
      panel.border = JBUI.Borders.customLine(borderColor, 1)
    } else {
      // Without a frame the panel only gets a 10px left inset, keeping content off the edge.
      panel.border = JBUI.Borders.empty(0, 10, 0, 0)
    }

    // The callback runs each time `links` holds a non-null value, with a lifetime scoped to that
    // value. The panel may already be on screen, so Swing needs revalidate and repaint to lay out
    // and draw the newly added child.
    viewModel.links.viewNotNull(lifetime) { linksLifetime, links ->
      toolbarPlace.add(links.getView(linksLifetime, project))
      panel.revalidate()
      panel.repaint()
    }

    viewModel.bindDefaultProperties(lifetime, panel)
    return panel
  }

  /**
   * Returns the type-specific text colour; for DEFAULT it returns the view's own foreground, which
   * makes the assignment in `bind` a no-op.
   */
  private fun getForeground(type: BeNotificationType, view: JComponent) = when (type) {
    BeNotificationType.DEFAULT -> view.foreground
    BeNotificationType.ERROR -> NamedColorUtil.getErrorForeground()
    BeNotificationType.SUCCESS -> ColorHost.getInstance().getColor(ThemeColorId(ColorId.Success)).darker()
    BeNotificationType.INFO -> MessageType.INFO.titleForeground
    BeNotificationType.WARNING -> MessageType.WARNING.titleForeground
    BeNotificationType.IDE_BACKGROUND -> UIUtil.getLabelForeground()
  }

  companion object {
    // Strings are stored masked and decoded on first use.
    private val encryptedStrings: Array<String?> = arrayOfNulls<String>(6).also {
      // The first call fills from slot 0 and returns the next free slot, so the second call
      // appends right after it; together they must not exceed the six slots.
      val count = unpack("", 7, 79, it, 0)
      unpack("", 6, 65, it, count)
    }
    /**
     * Cache that parallels `encryptedStrings` slot by slot; a non-null entry means that slot was
     * already decoded.
     */
    private val decodedStrings = arrayOfNulls<String>(6)

    // Splits length-prefixed chunks out of the packed data and unmasks each of them.
    private fun unpack(data: String, firstLength: Int, seed: Int, into: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      // Starts at -1 so the increment at the top of the loop lands on 0 for the first chunk; on
      // later passes it steps past the length character just read.
      var position = -1
      while (true) {
        position++
        into[count++] = unmask(data.substring(position, position + length), seed)
        position += length
        if (position >= data.length) return count
        // Each following chunk's length is the code of the character right after the previous
        // chunk.
        length = data[position].code
      }
    }

    private fun unmask(chunk: String, seed: Int): String {
      val chars = chunk.toCharArray()
      for (index in chars.indices) {
        // Keys cycle with period seven, e.g. index 9 uses the same key as index 2; each is XORed
        // with the seed before being applied.
        val key = when (index % 7) {
          0 -> 71
          1 -> 38
          2 -> 11
          3 -> 108
          4 -> 76
          5 -> 110
          else -> 36
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
      }
      // Interning makes equal decoded strings share one instance.
      return String(chars).intern()
    }

    private fun decodeString(index: Int, seed: Int, mask: Int): String {
      // Only the low 16 bits survive, and the result must land in 0..5 or the array access throws.
      val slot = (index xor mask xor 0xfffff34c.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }
      // The `!!` throws if `unpack` never filled this slot.
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The first masked character's low byte selects the shift, so every string carries its own
      // offset.
      val shift = keyShift(chars[0].code and 0xff)
      val mixed = seed xor mask
      // Even positions start from the low byte of seed xor mask and odd positions from the second
      // byte, each minus the shift and wrapped into 0..255. E.g. a low byte of 16 with shift 30
      // gives -14, wrapped to 242.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // Rotates the 8-bit key right by 3 and mixes in the decoded character, so each key
          // depends on all earlier characters of its parity. E.g. 242 (11110010) rotates to 94
          // (01011110) before the XOR.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        } else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      // Cached so later calls for the same slot skip decoding.
      decodedStrings[slot] = decoded
      return decoded
    }

    /**
     * A fixed one-to-one mapping of byte values to shifts; callers pass a value masked to 0..255,
     * so `else` is reached only for 255.
     */
    private fun keyShift(value: Int): Int = when (value) {
      0 -> 180
      1 -> 106
      2 -> 140
      3 -> 38
      4 -> 44
      5 -> 219
      6 -> 218
      7 -> 141
      8 -> 149
      9 -> 6
      10 -> 30
      11 -> 123
      12 -> 207
      13 -> 85
      14 -> 229
      15 -> 93
      16 -> 122
      17 -> 118
      18 -> 25
      19 -> 158
      20 -> 65
      21 -> 103
      22 -> 216
      23 -> 80
      24 -> 29
      25 -> 169
      26 -> 31
      27 -> 235
      28 -> 228
      29 -> 254
      30 -> 13
      31 -> 179
      32 -> 201
      33 -> 62
      34 -> 125
      35 -> 194
      36 -> 241
      37 -> 139
      38 -> 242
      39 -> 27
      40 -> 1
      41 -> 36
      42 -> 129
      43 -> 101
      44 -> 153
      45 -> 60
      46 -> 70
      47 -> 205
      48 -> 76
      49 -> 162
      50 -> 143
      51 -> 200
      52 -> 33
      53 -> 133
      54 -> 199
      55 -> 210
      56 -> 190
      57 -> 66
      58 -> 115
      59 -> 39
      60 -> 197
      61 -> 250
      62 -> 167
      63 -> 7
      64 -> 251
      65 -> 112
      66 -> 193
      67 -> 171
      68 -> 164
      69 -> 11
      70 -> 114
      71 -> 105
      72 -> 159
      73 -> 240
      74 -> 147
      75 -> 172
      76 -> 185
      77 -> 175
      78 -> 196
      79 -> 121
      80 -> 170
      81 -> 165
      82 -> 211
      83 -> 34
      84 -> 222
      85 -> 48
      86 -> 88
      87 -> 87
      88 -> 238
      89 -> 57
      90 -> 92
      91 -> 188
      92 -> 47
      93 -> 208
      94 -> 64
      95 -> 110
      96 -> 223
      97 -> 59
      98 -> 234
      99 -> 12
      100 -> 157
      101 -> 146
      102 -> 43
      103 -> 134
      104 -> 213
      105 -> 244
      106 -> 152
      107 -> 239
      108 -> 21
      109 -> 14
      110 -> 230
      111 -> 246
      112 -> 150
      113 -> 203
      114 -> 67
      115 -> 58
      116 -> 9
      117 -> 40
      118 -> 168
      119 -> 225
      120 -> 96
      121 -> 130
      122 -> 55
      123 -> 117
      124 -> 116
      125 -> 176
      126 -> 37
      127 -> 166
      128 -> 24
      129 -> 113
      130 -> 173
      131 -> 187
      132 -> 120
      133 -> 26
      134 -> 195
      135 -> 137
      136 -> 107
      137 -> 45
      138 -> 231
      139 -> 75
      140 -> 189
      141 -> 183
      142 -> 128
      143 -> 90
      144 -> 32
      145 -> 132
      146 -> 217
      147 -> 74
      148 -> 41
      149 -> 247
      150 -> 94
      151 -> 198
      152 -> 73
      153 -> 221
      154 -> 3
      155 -> 237
      156 -> 10
      157 -> 226
      158 -> 233
      159 -> 49
      160 -> 111
      161 -> 127
      162 -> 184
      163 -> 5
      164 -> 151
      165 -> 16
      166 -> 124
      167 -> 236
      168 -> 206
      169 -> 148
      170 -> 108
      171 -> 81
      172 -> 79
      173 -> 17
      174 -> 178
      175 -> 248
      176 -> 126
      177 -> 192
      178 -> 104
      179 -> 53
      180 -> 71
      181 -> 23
      182 -> 135
      183 -> 77
      184 -> 204
      185 -> 63
      186 -> 89
      187 -> 181
      188 -> 249
      189 -> 245
      190 -> 8
      191 -> 154
      192 -> 4
      193 -> 142
      194 -> 0
      195 -> 182
      196 -> 255
      197 -> 160
      198 -> 243
      199 -> 52
      200 -> 61
      201 -> 86
      202 -> 98
      203 -> 215
      204 -> 253
      205 -> 97
      206 -> 177
      207 -> 202
      208 -> 214
      209 -> 83
      210 -> 78
      211 -> 20
      212 -> 15
      213 -> 191
      214 -> 155
      215 -> 54
      216 -> 220
      217 -> 22
      218 -> 186
      219 -> 163
      220 -> 144
      221 -> 100
      222 -> 174
      223 -> 2
      224 -> 227
      225 -> 50
      226 -> 35
      227 -> 51
      228 -> 82
      229 -> 102
      230 -> 212
      231 -> 84
      232 -> 224
      233 -> 18
      234 -> 131
      235 -> 156
      236 -> 232
      237 -> 91
      238 -> 42
      239 -> 209
      240 -> 68
      241 -> 19
      242 -> 119
      243 -> 252
      244 -> 72
      245 -> 95
      246 -> 161
      247 -> 28
      248 -> 145
      249 -> 56
      250 -> 99
      251 -> 109
      252 -> 69
      253 -> 138
      254 -> 46
      else -> 136
    }
  }
}
