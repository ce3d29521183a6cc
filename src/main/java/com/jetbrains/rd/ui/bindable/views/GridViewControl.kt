/*
 * Turns a BeGrid view model into a Swing JPanel laid out by MigLayout, and builds an action group
 * from the grid's items. bind prepares the panel and hands the reactive item list to a handler
 * object that receives this control, the panel, the spacing string, a grid id and the orientation.
 * loadElements creates the child view for one grid element, links mnemonic labels to their targets
 * through labelCache, and adds the child with MigLayout constraints built from the element's size
 * unit and alignment. labelCache is shared per instance and cleared at the start of each bind, so
 * every bind starts with no labels. Layout strings and property keys come from decode, which reads
 * a table filled once in the companion's init block.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.ui.bedsl.extensions.valueOrEmpty
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.ViewRegistry
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.listControl.IActionOwner
import com.jetbrains.rd.ui.bindable.views.listControl.IRendererOwner
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeGridRenderer
import com.jetbrains.rd.ui.bindable.views.utils.BeMarginDirection
import com.jetbrains.rd.ui.bindable.views.utils.bindDefaultProperties
import com.jetbrains.rd.ui.bindable.views.utils.generateName
import com.jetbrains.rd.ui.bindable.views.utils.getLabelShortcut
import com.jetbrains.rd.ui.bindable.views.utils.marginTypeToString
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdclient.ui.bindableUi.views.utils.contentHasFocusBorder
import net.miginfocom.swing.MigLayout
import java.awt.LayoutManager
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * Acts as view binder, renderer owner and action owner for BeGrid, all three tied to the project
 * passed in.
 */
class GridViewControl(private val project: Project) : ViewBinder<BeGrid>, IRendererOwner<BeGrid>, IActionOwner<BeGrid> {

    internal var myFocusBorderGap = ""
    private val BE_PREDEFINED_KEY = decode(273280950 + 16137, -273280950 - 20960, 46037481158712L)
    private val HAS_BE_PREDEFINED_KEY = decode(273280950 + 16134, 273280950 + 5100, 46037481158712L)
    /**
     * Maps a label's target text to the label, so a later element whose controlId matches can
     * become that label's labelFor; LinkedHashMap keeps insertion order.
     */
    internal val labelCache: MutableMap<String, JLabel> = LinkedHashMap()

    /**
     * Returns a new BeGridRenderer on each call, built from the project alone; the view model
     * argument is not used.
     */
    override fun getRenderer(viewModel: BeGrid): ITreeGridRenderer<BeGrid> = BeGridRenderer(project)

    override fun bind(viewModel: BeGrid, lifetime: Lifetime): JComponent {
        // Clearing first stops labels registered by an earlier bind of this instance from being
        // linked to components of the new grid.
        labelCache.clear()
        // The spacing is turned into a margin string for the left direction once per bind and
        // passed to the item handler, not recomputed per element.
        val myMarginAsString = marginTypeToString(viewModel.intercellSpacing, BeMarginDirection.L)
        val needVerticalOrientation = viewModel.orientation == GridOrientation.Vertical
        val myLayout: LayoutManager = MigLayout(decode(1747556310 - 60610, -1747425240 - 60261, 109528508497300L))
        val myPanel = JPanel(myLayout).apply {
            name = generateName(viewModel)
        }
        // The id is a fixed prefix joined with the view model's rdid, so grids with different
        // rdids get different ids.
        val gridId = decode(1747556310 - 60609, -1747556310 + 42309, 109528508497300L) + viewModel.rdid
        // viewNotNull observes the item list for the given lifetime; the handler object receives
        // everything it needs to place elements on myPanel.
        viewModel.items.viewNotNull(lifetime, `GridViewControl$bind$1`(myPanel, this, myMarginAsString, gridId, needVerticalOrientation, viewModel))
        myPanel.isOpaque = false
        viewModel.bindDefaultProperties(lifetime, myPanel)

        // Stores the hierarchy id of the view model on the panel as a client property, so it can
        // be read back from the Swing component.
        myPanel.putClientProperty(decode(1747556310 - 60604, -1747556310 + 43291, 109528508497300L),
                BeUtil.getHierarchyId(viewModel, viewModel))

        return myPanel
    }

    internal fun loadElements(element: BeGridElement, lifetime: Lifetime, grid: BeGrid, panel: JPanel) {
        val labelCache = labelCache
        var constraints = ""
        val content = element.content
        (content as RdBindableBase).getOrCreateExtension(decode(-926402760 - 1369, -926402760 - 10817, 56191983544144L),
                BeSizingType::class) {
            element.size.unit
        }
        val child = getView(content, lifetime, project)
        // Only text content with a shortcut index of zero or more gets a mnemonic; a negative
        // index means none.
        if (content is BeAbstractText) {
            val shortcutIndex = content.shortcutIndex.value
            if (shortcutIndex >= 0) {
                val shortcut = content.getLabelShortcut()
                // The label is the child itself, or the first component when the child is a
                // JPanel; any other shape yields null and the mnemonic step is skipped.
                val label = (if (child is JPanel)
                    child.components.firstOrNull() as? JLabel
                else
                    child as? JLabel)
                label?.apply {
                    setDisplayedMnemonic(shortcut)
                    displayedMnemonicIndex = shortcutIndex
                    content.target.value.let { text ->
                        if (text.isNotEmpty() && !labelCache.containsKey(text)) {
                            labelCache.addUnique(lifetime, text, this)
                        }
                    }
                }
            }
        }
        // Only a label already in the cache at this point is linked, keyed by this content's
        // controlId; if no label has registered that id yet, labelFor is left unset.
        labelCache[content.controlId.value]?.let { it.labelFor = child }

        // Orientation is read from the grid on each call rather than taken from the value computed
        // in bind.
        val vertical = grid.orientation == GridOrientation.Vertical
        // The first part depends on the size unit: Fill always adds its token, while Fit adds one
        // of two tokens or nothing, depending on orientation and alignment.
        constraints += when (element.size.unit) {
            BeSizingType.Fill -> decode(-926402760 - 1371, -926402760 + 5301, 56191983544144L)
            BeSizingType.Fit -> {
                when {
                    vertical && (element.alignment == BeAlignment.Default
                            || element.alignment == BeAlignment.JustifiedDefault
                            || element.alignment == BeAlignment.Top) -> decode(-926402760 - 1374, -926402760 + 13621, 56191983544144L)
                    element.alignment == BeAlignment.Default || element.alignment == BeAlignment.JustifiedDefault
                            || element.alignment == BeAlignment.Left -> decode(-926402760 - 1373, -926402760 - 11608, 56191983544144L)
                    else -> ""
                }
            }
        }
        // The second part adds an alignment token; Left and Top are added only in some cases, so a
        // Fit element in a horizontal grid aligned Left gets only the Fit token from the first
        // part.
        constraints += when (element.alignment) {
            BeAlignment.Left -> {
                if (vertical || element.size.unit == BeSizingType.Fill) decode(-926402760 - 1376, 926402760 - 16201, 56191983544144L) else ""
            }
            BeAlignment.Right -> decode(-926402760 - 1375, 926402760 + 1202, 56191983544144L)
            BeAlignment.Top -> {
                if (!vertical || element.size.unit == BeSizingType.Fill) decode(-926402760 - 1394, 926402760 - 4060, 56191983544144L) else ""
            }
            BeAlignment.Bottom -> decode(-926402760 - 1393, 926402760 - 9722, 56191983544144L)
            BeAlignment.Center -> decode(-926402760 - 1396, -926402760 + 3810, 56191983544144L)
            // JustifiedDefault adds its token only when the content has no focus border; with one,
            // nothing is added.
            BeAlignment.JustifiedDefault -> if (!contentHasFocusBorder(content)) decode(-926402760 - 1395, 926402760 - 13958, 56191983544144L) else ""
            else -> ""
        }
        // Trimming commas and spaces from both ends drops any separator left at the start or end
        // of the joined parts, and an empty result adds the child with no constraints.
        panel.add(child, constraints.trim(',', ' '))
    }

    override fun getAction(lifetime: Lifetime, viewModel: BeGrid): AnAction {
        val viewRegistry = ViewRegistry.getInstance(project)
        // The item list is read once, here; items added later are not part of the group, and items
        // with no registered action map to null.
        val threads = viewModel.items.valueOrEmpty().mapTo(mutableListOf<AnAction?>()) { viewRegistry.getAction(it.content, lifetime) }
        return object : ActionGroup() {
            /**
             * Nulls are filtered on every getChildren call, so the group holds only the actions
             * the registry returned.
             */
            override fun getChildren(e: AnActionEvent?): Array<AnAction> = threads.filterNotNull().toTypedArray()
        }
    }

    companion object {
        /**
         * Both arrays have 21 slots; a decoded string is stored in the slot it was read from, so
         * each entry is built at most once.
         */
        private val encodedStrings = arrayOfNulls<String>(21)
        private val decodedStrings = arrayOfNulls<String>(21)

        init {
            var count = 0
            // Each segment packs several entries; every entry after the first is preceded by its length
            for ((data, firstLength, key) in listOf(Triple("", 7, 82), Triple("", 9, 9))) {
                var length = firstLength
                var start = -1
                while (true) {
                    start++
                    val chars = data.substring(start, start + length).toCharArray()
                    for (index in chars.indices) {
                        // Every character is XORed with the segment key combined with a mask that
                        // repeats every seven positions.
                        chars[index] = (chars[index].code xor (key xor segmentMask(index % 7))).toChar()
                    }
                    encodedStrings[count++] = String(chars).intern()
                    start += length
                    if (start >= data.length) break
                    // The character after an entry holds the next entry's length as its code; the
                    // loop stops once the position reaches the end of the data.
                    length = data[start].code
                }
            }
        }

        /**
         * Positions 0 to 5 have their own masks, and position 6, the last one index % 7 can give,
         * takes 83.
         */
        private fun segmentMask(position: Int): Int = when (position) {
            0 -> 57
            1 -> 26
            2 -> 56
            3 -> 11
            4 -> 106
            5 -> 112
            else -> 83
        }

        // Decodes the table entry selected by id and key, caching the result
        private fun decode(id: Int, seed: Int, key: Long): String {
            val salt = key.toInt()
            // The slot is the id mixed with the low 32 bits of key and a fixed constant, kept to
            // 16 bits.
            val slot = (id xor salt xor 0xffffd686.toInt()) and 0xffff
            decodedStrings[slot]?.let { return it }
            val chars = encodedStrings[slot]!!.toCharArray()
            // The first character's low byte passes through the substitution table to give a shift
            // subtracted from both running keys.
            val shift = substitution(chars[0].code and 0xff)
            val mixed = seed xor salt
            // A difference below zero wraps into 0..255: with a low byte of 10 and a shift of 209,
            // 10 - 209 = -199, plus 256 gives 57.
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            for (index in chars.indices) {
                if (index % 2 == 0) {
                    chars[index] = (chars[index].code xor evenKey).toChar()
                    // The key is rotated right by three within eight bits, then mixed with the
                    // decoded character; for a key of 1, (1 ushr 3) or (1 shl 5) gives 32 before
                    // the XOR.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
                } else {
                    chars[index] = (chars[index].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
                }
            }
            val result = String(chars).intern()
            decodedStrings[slot] = result
            return result
        }

        /**
         * Maps each byte from 0 to 254 to another byte; any other input, such as 255, gives 145.
         */
        private fun substitution(value: Int): Int = when (value) {
            0 -> 209; 1 -> 91; 2 -> 191; 3 -> 26; 4 -> 124; 5 -> 21; 6 -> 172; 7 -> 58; 8 -> 118; 9 -> 34
            10 -> 247; 11 -> 65; 12 -> 50; 13 -> 199; 14 -> 93; 15 -> 48; 16 -> 250; 17 -> 175; 18 -> 63; 19 -> 122
            20 -> 251; 21 -> 130; 22 -> 155; 23 -> 2; 24 -> 121; 25 -> 108; 26 -> 139; 27 -> 159; 28 -> 211; 29 -> 40
            30 -> 81; 31 -> 200; 32 -> 89; 33 -> 69; 34 -> 96; 35 -> 54; 36 -> 45; 37 -> 170; 38 -> 41; 39 -> 55
            40 -> 224; 41 -> 161; 42 -> 74; 43 -> 186; 44 -> 15; 45 -> 189; 46 -> 230; 47 -> 232; 48 -> 120; 49 -> 117
            50 -> 151; 51 -> 164; 52 -> 79; 53 -> 3; 54 -> 249; 55 -> 225; 56 -> 238; 57 -> 112; 58 -> 146; 59 -> 75
            60 -> 132; 61 -> 11; 62 -> 119; 63 -> 24; 64 -> 182; 65 -> 87; 66 -> 95; 67 -> 160; 68 -> 30; 69 -> 27
            70 -> 97; 71 -> 157; 72 -> 206; 73 -> 187; 74 -> 152; 75 -> 32; 76 -> 219; 77 -> 20; 78 -> 36; 79 -> 150
            80 -> 72; 81 -> 166; 82 -> 104; 83 -> 229; 84 -> 149; 85 -> 49; 86 -> 208; 87 -> 42; 88 -> 98; 89 -> 94
            90 -> 123; 91 -> 193; 92 -> 246; 93 -> 165; 94 -> 9; 95 -> 239; 96 -> 0; 97 -> 52; 98 -> 33; 99 -> 158
            100 -> 201; 101 -> 70; 102 -> 180; 103 -> 88; 104 -> 205; 105 -> 1; 106 -> 237; 107 -> 168; 108 -> 226; 109 -> 59
            110 -> 188; 111 -> 167; 112 -> 100; 113 -> 6; 114 -> 90; 115 -> 109; 116 -> 73; 117 -> 248; 118 -> 38; 119 -> 183
            120 -> 7; 121 -> 114; 122 -> 245; 123 -> 147; 124 -> 156; 125 -> 68; 126 -> 178; 127 -> 215; 128 -> 242; 129 -> 99
            130 -> 143; 131 -> 102; 132 -> 207; 133 -> 144; 134 -> 231; 135 -> 176; 136 -> 18; 137 -> 19; 138 -> 223; 139 -> 127
            140 -> 111; 141 -> 210; 142 -> 255; 143 -> 137; 144 -> 35; 145 -> 222; 146 -> 148; 147 -> 204; 148 -> 129; 149 -> 221
            150 -> 44; 151 -> 82; 152 -> 153; 153 -> 71; 154 -> 76; 155 -> 17; 156 -> 213; 157 -> 12; 158 -> 133; 159 -> 252
            160 -> 243; 161 -> 177; 162 -> 138; 163 -> 174; 164 -> 214; 165 -> 101; 166 -> 25; 167 -> 92; 168 -> 194; 169 -> 23
            170 -> 218; 171 -> 53; 172 -> 136; 173 -> 192; 174 -> 105; 175 -> 228; 176 -> 140; 177 -> 235; 178 -> 64; 179 -> 115
            180 -> 47; 181 -> 198; 182 -> 67; 183 -> 142; 184 -> 173; 185 -> 13; 186 -> 227; 187 -> 57; 188 -> 184; 189 -> 254
            190 -> 77; 191 -> 4; 192 -> 217; 193 -> 196; 194 -> 203; 195 -> 113; 196 -> 66; 197 -> 181; 198 -> 134; 199 -> 195
            200 -> 78; 201 -> 171; 202 -> 37; 203 -> 86; 204 -> 179; 205 -> 202; 206 -> 234; 207 -> 233; 208 -> 125; 209 -> 212
            210 -> 244; 211 -> 216; 212 -> 135; 213 -> 169; 214 -> 10; 215 -> 131; 216 -> 190; 217 -> 16; 218 -> 29; 219 -> 110
            220 -> 107; 221 -> 28; 222 -> 106; 223 -> 126; 224 -> 220; 225 -> 83; 226 -> 56; 227 -> 162; 228 -> 31; 229 -> 141
            230 -> 240; 231 -> 80; 232 -> 236; 233 -> 43; 234 -> 5; 235 -> 103; 236 -> 185; 237 -> 128; 238 -> 241; 239 -> 39
            240 -> 62; 241 -> 22; 242 -> 14; 243 -> 163; 244 -> 46; 245 -> 253; 246 -> 85; 247 -> 84; 248 -> 61; 249 -> 154
            250 -> 60; 251 -> 197; 252 -> 116; 253 -> 8; 254 -> 51
            else -> 145
        }
    }
}
