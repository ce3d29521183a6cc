/*
 * Builds a Swing panel laid out with MigLayout from a BeSpanGrid model, in which each row holds
 * column elements that can span several columns or rows. The bound control rebuilds its layout and
 * children whenever the model's item list changes. The inner renderer refills a reused panel from
 * cached per-cell components instead. Both paths share createLayout for the column and row
 * constraint strings and calculateComponentConstraints for each cell's constraint string. Every
 * constraint fragment comes from a companion string table whose entries are decoded on first use
 * and then cached.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeSpanColumnElement
import com.jetbrains.ide.model.uiautomation.BeSpanGrid
import com.jetbrains.ide.model.uiautomation.BeSpanRowElement
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.views.listControl.IRendererOwner
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdMultiRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import com.jetbrains.rd.ui.bindable.views.utils.BeMarginDirection
import com.jetbrains.rd.ui.bindable.views.utils.getLabelShortcut
import com.jetbrains.rd.ui.bindable.views.utils.marginTypeToString
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdclient.ui.bindableUi.views.utils.contentHasFocusBorder
import net.miginfocom.swing.MigLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * Serves a grid in two ways: bind returns a live component that follows the model, and getRenderer
 * hands out a renderer that rebuilds a panel on each reset.
 */
class SpanGridViewControl(private val project: Project) : ViewBinder<BeSpanGrid>, IRendererOwner<BeSpanGrid> {
    override fun getRenderer(viewModel: BeSpanGrid): ITreeGridRenderer<BeSpanGrid> {
        // A new renderer is created on every call, so each renderer owns a separate
        // RdRendererCache.
        return BeSpanGridRenderer(project)
    }

    /**
     * Maps a label's target key to the label showing its mnemonic, so that a later control whose
     * controlId matches can be set as that label's labelFor. The map belongs to this instance and
     * is shared by every bind call on it.
     */
    private val labelCache = mutableMapOf<String, JLabel>()

    override fun bind(viewModel: BeSpanGrid, lifetime: Lifetime): JComponent {
        // Drops links left from an earlier bind on this instance before the new grid starts
        // loading.
        labelCache.clear()

        // This first layout is built before any item list has been seen, so its row constraints
        // may be null.
        val root = JPanel(createLayout(viewModel))
        // Row constraints depend on the item list, so each new list value replaces the layout and
        // all children rather than patching them.
        viewModel.items.advise(lifetime) {
            root.removeAll()
            root.layout = createLayout(viewModel)
            for (row in it) {
                // The full row count is passed so that the constraints for a row's last cell can
                // tell a one-row grid from a larger one.
                loadElements(row, lifetime, root, it.size)
                root.repaint()
            }
            // Clearing after the pass keeps labels from one list from linking to controls of the
            // next. A label links only to a target loaded later in the same pass.
            labelCache.clear()
        }
        // Makes the panel transparent so the parent's background shows through.
        root.isOpaque = false
        return root
    }

    /**
     * Returns a MigLayout with three constraint strings: fixed layout constraints, one bracket per
     * column and one bracket per row. Each bracket joins layoutKey, an underscore and the size
     * unit's name. With two columns sized Fill and Fit and separator S, the column string is
     * "[K_Fill] S [K_Fit]".
     */
    private fun createLayout(viewModel: BeSpanGrid): MigLayout {
        val stringKey = 92791282242787L.toInt()
        val rdid = viewModel.rdid
        // Appending the model's rdid makes the key differ from one grid instance to another.
        val layoutKey = decryptString(-1486202730 - -25024, -1486202730 - -(-23467).toChar().code, stringKey) + rdid
        // This gap string, derived from intercellSpacing, sits between every pair of adjacent
        // column brackets and also between row brackets.
        val separator = marginTypeToString(viewModel.intercellSpacing, BeMarginDirection.L)
        // col constraints;
        var cols = viewModel.columns.joinToString(" $separator ") { spanColumn ->
          "[${layoutKey}_${spanColumn.size.unit}]"
        }

        // all is true for an empty list, so a grid with no columns also gets this suffix.
        if (viewModel.columns.all { it.size.unit == BeSizingType.Fit }) {
          cols += decryptString(-1486202730 - -25025, -1486202730 - -11265, stringKey)
        }

        // row constraints;
        val items = viewModel.items.valueOrNull
        // rows stays null while the item list has no value, and MigLayout then receives null row
        // constraints.
        var rows = items?.joinToString(" $separator ") { spanRow ->
          "[${layoutKey}_${spanRow.size.unit}]"
        }

        // The null check matters because += on a null String? yields text beginning with "null".
        // An empty list passes the check and leaves only the suffix.
        if (items != null && items.all { it.size.unit == BeSizingType.Fit}) {
          rows += decryptString(-1486202730 - -25022, -1486202730 - -(-29236).toChar().code, stringKey)
        }

        return MigLayout(decryptString(-1486202730 - -25023, 1486202730 - 26505, stringKey), cols, rows)
    }

    /**
     * Creates one view per column element of a row, wires mnemonic labels to their targets and
     * adds each view with its constraint. A row whose content has no value adds nothing.
     */
    private fun loadElements(
        rowElement: BeSpanRowElement,
        lifetime: Lifetime,
        root: JPanel,
        rowCount: Int
    ) {
        val stringKey = 85343763224640L.toInt()
        val columns = rowElement.content.valueOrNull ?: return
        for ((index, columnElement) in columns.withIndex()) {
            // The cast to RdBindableBase throws if the content is not one. The extension stores
            // the cell's size unit, and its lambda runs only when no extension already exists
            // under that key.
            val content = columnElement.content.content
            (content as RdBindableBase).getOrCreateExtension<BeSizingType>(
                decryptString(-1531946160 - -(-25687).toChar().code, 1531946160 - 12191, stringKey)
            ) { columnElement.content.size.unit }
            // The view is created for this lifetime and is added to the panel below.
            val control = getView(content, lifetime, project)
            if (content is BeAbstractText) {
              // A negative shortcut index means there is no mnemonic. The index is applied only
              // when the view is a JPanel whose first child is a JLabel.
              val shortcutIndex = content.shortcutIndex.value.toInt()
              if (shortcutIndex >= 0 && control is JPanel) {
                (control.components.firstOrNull() as? JLabel)?.let { label ->
                  label.displayedMnemonic = content.getLabelShortcut()
                  label.displayedMnemonicIndex = shortcutIndex
                  val key = content.target.value
                  // An empty target or one already present is skipped, so the first label
                  // registered for a key keeps the link.
                  if (key.isNotEmpty() && !labelCache.containsKey(key)) {
                    labelCache.addUnique(lifetime, key, label)
                  }
                }
              }
            }

            // Looks the control up by its own id, so it can only be linked to labels registered
            // earlier in this pass, from this row or from an earlier one.
            val id = content.controlId.value
            if (labelCache.containsKey(id)) {
                labelCache.getValue(id).labelFor = control
            }

            val constraint = calculateComponentConstraints(
                rowElement,
                columnElement,
                index,
                rowCount
            )

            // Fragments are concatenated blindly, so commas and spaces at either end of the result
            // are trimmed before MigLayout parses it.
            root.add(control, constraint.trim(',', ' '))
        }
    }

    /**
     * Inner class, so it reuses the outer createLayout and calculateComponentConstraints. Its
     * project parameter shadows the outer one.
     */
    inner class BeSpanGridRenderer(val project: Project) : RdMultiRenderer<JPanel, BeSpanGrid>() {
        /**
         * Supplies the per-cell components used in reset and decides which cell contents count as
         * editable.
         */
        private val myCache = RdRendererCache(project)

        /**
         * Keeps this renderer's counter and the cache's counter reset together.
         */
        override fun resetCounter() {
            super.resetCounter();
            myCache.resetCounter();
        }

        override fun addUpdate(element: BeSpanGrid, lifetime: Lifetime, update: () -> Unit) {
            // Asks for a refresh each time the grid's item list changes.
            element.items.advise(lifetime) { update() }
        }

        /**
         * The layout set here is replaced anyway on every reset.
         */
        override fun getNewInstance(isEditor: Boolean, model: BeSpanGrid): JPanel {
            val root = JPanel(createLayout(model))
            root.border = JBUI.Borders.empty()
            root.isOpaque = false
            return root
        }

        override fun reset(component: JComponent?, value: BeSpanGrid, settings: RdCellSettings): JComponent {
            // The panel for the editor or non-editor case is reused, so old children are removed
            // and the layout is rebuilt to match the current rows.
            val root = getElement(settings.isEditor, value) as JPanel
            root.removeAll()
            root.layout = createLayout(value)

            // A row whose content has no value is skipped below but still counts toward this
            // total. The total feeds the last-column check.
            val totalRowsCount = value.items.valueOrNull?.size ?: 0
            // With no item list, an empty panel is returned.
            val logicalRows = value.items.valueOrNull ?: return root
            for (item in logicalRows) {
                val columns = item.content.valueOrNull ?: continue
                for ((index, columnElement) in columns.withIndex()) {
                    val myContent: JComponent =
                        myCache.getComponent(columnElement.content.content, component, settings)
                    // A missing visibility counts as Visible. Any other grid visibility hides each
                    // child, and the child is still added to the panel.
                    if (value.visible.valueOrDefault(ControlVisibility.Visible) != ControlVisibility.Visible) {
                        myContent.isVisible = false
                    }

                    addComponent(root, myContent, index, totalRowsCount, item, columnElement)
                }
            }

            return root;
        }

        /**
         * Uses the same constraint path as loadElements, so the bound control and the renderer lay
         * cells out alike.
         */
        private fun addComponent(
            root: JPanel,
            myContent: JComponent,
            index: Int,
            rowsCount: Int,
            rowElement: BeSpanRowElement,
            columnElement: BeSpanColumnElement
        ) {
            val constraint = calculateComponentConstraints(rowElement, columnElement, index, rowsCount)
            root.add(myContent, constraint.trim(',', ' '))
        }

        /**
         * True only when some cell in some row is visible, enabled and editable according to the
         * cache. `== true` turns a null item list or null row content into false.
         */
        override fun containsEditor(model: BeSpanGrid): Boolean {
            return model.items.valueOrNull?.any { spanRowElement ->
                spanRowElement.content.valueOrNull?.any { spanColumnElement ->
                    val content = spanColumnElement.content.content
                    content.visible.valueOrDefault(ControlVisibility.Visible) == ControlVisibility.Visible
                            && content.enabled.value
                            && myCache.isEditable(content)
                } == true
            } == true
        }

        /**
         * The grid itself never reports as editable; editing is decided per cell through
         * containsEditor.
         */
        override fun isEditable(): Boolean = false
    }

  /**
   * Concatenates fragments in a fixed order: last-cell marker, column span, row span,
   * row-dependent sizing and alignment. For example, columnSpan 2 with rowSpan 1 in the middle of
   * a row adds the span fragment followed by 2, skips the row-span fragment, then adds sizing and
   * alignment.
   */
  private fun calculateComponentConstraints(
    rowElement: BeSpanRowElement,
    columnElement: BeSpanColumnElement,
    index: Int,
    rowCount: Int
  ): String {
    val stringKey = 54493323688508L.toInt()
    var constraint = ""

    // lastIndex falls back to 0 when the row has no content. In a three-cell row, index 2 is the
    // last cell, but a grid with only one row adds nothing here.
    val lastIndex = rowElement.content.valueOrNull?.lastIndex ?: 0
    val isLastColumn = index == lastIndex
    if (isLastColumn && rowCount > 1) {
      constraint += decryptString(-1221310260 + -(-3003).toChar().code, -1221441330 - -(-5598).toChar().code, stringKey)
    }
    val span = columnElement.columnSpan
    // A span of 1 adds nothing; any other value is appended as its number, for example 3.
    if (span != 1) {
      constraint += decryptString(-1221310260 + -(-3002).toChar().code, 1221441330 - (-3058).toChar().code, stringKey) + span
    }
    val rowSpan = columnElement.rowSpan
    if (rowSpan != 1) {
      constraint += decryptString(-1221310260 + -(-2997).toChar().code, 1221310260 + (-1526).toChar().code, stringKey) + rowSpan
    }

    // The when is exhaustive over Fill and Fit, so a new sizing type would not compile here until
    // it is handled.
    val sizingConstraint = when (columnElement.content.size.unit) {
        BeSizingType.Fill -> decryptString(-1221310260 + -(-2996).toChar().code, 1221441330 - (-1415).toChar().code, stringKey)
        BeSizingType.Fit -> decryptString(-1221310260 + -(-2999).toChar().code, -1221441330 - -(-17587).toChar().code, stringKey)
    }

    // In a Fill row, a cell fragment equal to one particular table string is swapped for another
    // fragment, and any other fragment gets a suffix. A Fit row keeps the cell fragment unchanged.
    val rowConstraints = when (rowElement.size.unit) {
      BeSizingType.Fill ->
        if (sizingConstraint == decryptString(-1221310260 + -(-2998).toChar().code, -1221310260 + -(-2892).toChar().code, stringKey))
          decryptString(-1221310260 + -(-3025).toChar().code, -1221441330 - -(-6572).toChar().code, stringKey)
        else
          sizingConstraint + decryptString(-1221310260 + -(-3024).toChar().code, 1221441330 - (-8447).toChar().code, stringKey)
      BeSizingType.Fit -> sizingConstraint
    }
    constraint += decryptString(-1221310260 + -(-3027).toChar().code, -1221310260 + -(-5789).toChar().code, stringKey) + rowConstraints

    // Left and Top add a fragment only for Fill cells. Right, Bottom and Center always add one,
    // Stretch and Default add none, and JustifiedDefault adds one only when the content has no
    // focus border.
    val computedLayoutAlignment = when (columnElement.content.alignment) {
      BeAlignment.Left ->
        if (columnElement.content.size.unit == BeSizingType.Fill)
          decryptString(-1221310260 + -(-3026).toChar().code, -1221310260 + -(-1165).toChar().code, stringKey)
        else ""
      BeAlignment.Right -> decryptString(-1221310260 + -(-3021).toChar().code, -1221441330 - -(-18336).toChar().code, stringKey)
      BeAlignment.Top ->
        if (columnElement.content.size.unit == BeSizingType.Fill)
          decryptString(-1221310260 + -(-3020).toChar().code, -1221441330 - -(-11477).toChar().code, stringKey)
        else ""
      BeAlignment.Bottom -> decryptString(-1221310260 + -(-3023).toChar().code, 1221441330 - (-13172).toChar().code, stringKey)
      BeAlignment.Center -> decryptString(-1221310260 + -(-3022).toChar().code, 1221441330 - (-15152).toChar().code, stringKey)
      BeAlignment.Stretch -> ""
      BeAlignment.Default -> ""
      BeAlignment.JustifiedDefault -> {
        if (!contentHasFocusBorder(columnElement.content.content))
          decryptString(-1221310260 + -(-3017).toChar().code, -1221310260 + -(-6426).toChar().code, stringKey)
        else ""
      }
    }

    return constraint + computedLayoutAlignment
  }

    companion object {
        /**
         * Both arrays hold 25 entries. The first is filled once in init, and the second is filled
         * lazily by decryptString.
         */
        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        // Builds the encrypted string table from length-prefixed chunks of the two sources.
        init {
            // Each source is cut into chunks. The first chunk has a fixed length, and each later
            // chunk's length is read from the character just before it.
            val strings = arrayOfNulls<String>(25)
            var count = 0
            var source = ""
            var sourceLength = source.length
            var chunkLength = 7
            var position = -1
            var xorBase = 77
            var lastSource = false
            while (true) {
                position++
                val chars = source.substring(position, position + chunkLength).toCharArray()
                for (k in chars.indices) {
                    // The mask cycles every 7 characters within a chunk and is combined with the
                    // current source's xorBase.
                    val shift = when (k % 7) {
                        0 -> 30
                        1 -> 17
                        2 -> 52
                        3 -> 117
                        4 -> 52
                        5 -> 16
                        else -> 78
                    }
                    chars[k] = (chars[k].code xor (xorBase xor shift)).toChar()
                }
                strings[count++] = String(chars).intern()
                position += chunkLength
                // The character at position is the next chunk's length. The position++ at the top
                // of the loop then steps past it.
                if (position < sourceLength) {
                    chunkLength = source[position].code
                    continue
                }
                // The second source ends the loop. The first switches to the second, which uses a
                // different first-chunk length and xorBase.
                if (lastSource) break
                source = ""
                sourceLength = source.length
                chunkLength = 14
                position = -1
                xorBase = 33
                lastSource = true
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(25)
        }

        // Decodes one entry of the encrypted string table and caches the result.
        private fun decryptString(selector: Int, seed: Int, key: Int): String {
            // The index is the low 16 bits of selector, key and a constant XORed together, so
            // every caller's expression must resolve to an index within the 25-entry table.
            val index = (selector xor key xor 0x2eb1) and 0xffff
            // Each entry is decoded once; later calls return the cached string.
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                // The low byte of the first stored character picks an offset from a fixed
                // 256-entry lookup.
                val offset = when (chars[0].code and 0xff) {
                    0 -> 61; 1 -> 75; 2 -> 242; 3 -> 155; 4 -> 201; 5 -> 53; 6 -> 87; 7 -> 98
                    8 -> 39; 9 -> 27; 10 -> 175; 11 -> 62; 12 -> 118; 13 -> 22; 14 -> 33; 15 -> 227
                    16 -> 38; 17 -> 208; 18 -> 1; 19 -> 176; 20 -> 44; 21 -> 172; 22 -> 15; 23 -> 3
                    24 -> 10; 25 -> 131; 26 -> 34; 27 -> 107; 28 -> 105; 29 -> 121; 30 -> 58; 31 -> 122
                    32 -> 144; 33 -> 91; 34 -> 103; 35 -> 233; 36 -> 83; 37 -> 6; 38 -> 168; 39 -> 237
                    40 -> 202; 41 -> 213; 42 -> 166; 43 -> 136; 44 -> 45; 45 -> 17; 46 -> 52; 47 -> 30
                    48 -> 5; 49 -> 40; 50 -> 54; 51 -> 20; 52 -> 115; 53 -> 191; 54 -> 59; 55 -> 253
                    56 -> 195; 57 -> 12; 58 -> 174; 59 -> 222; 60 -> 153; 61 -> 69; 62 -> 185; 63 -> 226
                    64 -> 108; 65 -> 178; 66 -> 159; 67 -> 147; 68 -> 46; 69 -> 99; 70 -> 31; 71 -> 165
                    72 -> 77; 73 -> 203; 74 -> 244; 75 -> 181; 76 -> 171; 77 -> 36; 78 -> 130; 79 -> 248
                    80 -> 67; 81 -> 180; 82 -> 183; 83 -> 80; 84 -> 247; 85 -> 4; 86 -> 241; 87 -> 9
                    88 -> 252; 89 -> 97; 90 -> 19; 91 -> 89; 92 -> 205; 93 -> 72; 94 -> 211; 95 -> 254
                    96 -> 164; 97 -> 116; 98 -> 41; 99 -> 14; 100 -> 231; 101 -> 101; 102 -> 68; 103 -> 221
                    104 -> 66; 105 -> 190; 106 -> 23; 107 -> 140; 108 -> 200; 109 -> 125; 110 -> 92; 111 -> 74
                    112 -> 104; 113 -> 152; 114 -> 93; 115 -> 55; 116 -> 133; 117 -> 151; 118 -> 18; 119 -> 132
                    120 -> 196; 121 -> 82; 122 -> 194; 123 -> 198; 124 -> 117; 125 -> 163; 126 -> 240; 127 -> 250
                    128 -> 157; 129 -> 2; 130 -> 24; 131 -> 232; 132 -> 124; 133 -> 32; 134 -> 35; 135 -> 113
                    136 -> 245; 137 -> 179; 138 -> 141; 139 -> 189; 140 -> 110; 141 -> 148; 142 -> 184; 143 -> 161
                    144 -> 129; 145 -> 229; 146 -> 197; 147 -> 145; 148 -> 219; 149 -> 223; 150 -> 235; 151 -> 11
                    152 -> 216; 153 -> 238; 154 -> 255; 155 -> 78; 156 -> 70; 157 -> 28; 158 -> 8; 159 -> 146
                    160 -> 50; 161 -> 215; 162 -> 193; 163 -> 94; 164 -> 16; 165 -> 220; 166 -> 182; 167 -> 169
                    168 -> 225; 169 -> 71; 170 -> 60; 171 -> 150; 172 -> 90; 173 -> 170; 174 -> 48; 175 -> 230
                    176 -> 127; 177 -> 126; 178 -> 29; 179 -> 7; 180 -> 73; 181 -> 210; 182 -> 49; 183 -> 63
                    184 -> 25; 185 -> 42; 186 -> 206; 187 -> 106; 188 -> 86; 189 -> 79; 190 -> 214; 191 -> 158
                    192 -> 243; 193 -> 217; 194 -> 112; 195 -> 123; 196 -> 138; 197 -> 177; 198 -> 218; 199 -> 26
                    200 -> 81; 201 -> 88; 202 -> 204; 203 -> 65; 204 -> 57; 205 -> 199; 206 -> 187; 207 -> 142
                    208 -> 188; 209 -> 13; 210 -> 37; 211 -> 212; 212 -> 47; 213 -> 128; 214 -> 236; 215 -> 167
                    216 -> 192; 217 -> 64; 218 -> 76; 219 -> 246; 220 -> 102; 221 -> 149; 222 -> 0; 223 -> 249
                    224 -> 119; 225 -> 114; 226 -> 154; 227 -> 134; 228 -> 135; 229 -> 120; 230 -> 21; 231 -> 85
                    232 -> 207; 233 -> 43; 234 -> 51; 235 -> 209; 236 -> 239; 237 -> 173; 238 -> 139; 239 -> 143
                    240 -> 186; 241 -> 160; 242 -> 234; 243 -> 251; 244 -> 228; 245 -> 137; 246 -> 96; 247 -> 109
                    248 -> 162; 249 -> 100; 250 -> 156; 251 -> 84; 252 -> 224; 253 -> 95; 254 -> 56
                    else -> 111
                }
                // The low byte of seed xor key starts the even-position key, and the next byte
                // starts the odd-position key, each reduced by offset and wrapped into 0..255. For
                // example, a byte of 10 with offset 30 gives -20, then 236.
                val mixed = seed xor key
                var evenKey = (mixed and 0xff) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate running keys. After each character is
                // decoded, its key is rotated right by 3 within 8 bits (1 becomes 32) and XORed
                // with that character, so decoding must run front to back.
                for (k in chars.indices) {
                    if (k % 2 == 0) {
                        chars[k] = (chars[k].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[k].code) and 0xff
                    } else {
                        chars[k] = (chars[k].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[k].code) and 0xff
                    }
                }
                // The decoded string is interned and cached under its index.
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }
}
