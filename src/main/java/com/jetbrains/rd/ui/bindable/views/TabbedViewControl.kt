/*
 * Binds a BeTabbedControl model to a Swing TabbedPaneWrapper and keeps the tab list and the
 * selected index in step in both directions. The model's tab events add, remove or replace pane
 * tabs, the pane's change listener writes selection back to the model, and the model's
 * selectedIndex drives the pane. All three handlers run through noReenter on one shared token. The
 * pane is returned inside a grid panel whose layout constraint comes from a lazily decoded, cached
 * string table in the companion object.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.ui.TabbedPaneWrapper
import com.jetbrains.ide.model.uiautomation.BeTab
import com.jetbrains.ide.model.uiautomation.BeTabbedControl
import com.jetbrains.rd.platform.util.noReenter
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.bindable.views.utils.getLabelText
import com.jetbrains.rd.ui.icons.toIdeaIcon
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.valueOrDefault
import java.awt.Dimension
import javax.swing.JComponent

/**
 * The project is used to resolve tab icons and to build each tab's content view in addTab.
 */
class TabbedViewControl(private val project: Project) : ViewBinder<BeTabbedControl> {
    override fun bind(viewModel: BeTabbedControl, lifetime: Lifetime): JComponent {
        // The nested disposable ties the wrapper's disposal to the binding lifetime.
        val tabbedControl = TabbedPaneWrapper(lifetime.createNestedDisposable())
        // Shared token for noReenter in all three handlers, so a pane selection set by one handler
        // is not pushed back through the others.
        val processingContents = Any()

        viewModel.tabs.advise(lifetime) { event ->
            noReenter(processingContents) {
                when (event) {
                    
                    is IViewableList.Event.Remove -> tabbedControl.removeTabAt(event.index)
                    is IViewableList.Event.Add -> tabbedControl.addTab(event.newValue, event.index, lifetime)
                    is IViewableList.Event.Update -> {
                        // An update is applied as remove then insert at the same index, so the
                        // pane's tab order stays aligned with the model list.
                        tabbedControl.removeTabAt(event.index)
                        tabbedControl.addTab(event.newValue, event.index, lifetime)
                    }
                    else -> {}
                }
                // After every list event the model's selection, or 0 when it has no value, is
                // reapplied. An index at or beyond tabCount is skipped, so selection 3 with 2 tabs
                // leaves the pane's own choice.
                var selectedIndex = viewModel.selectedIndex.valueOrDefault(0)
                if (selectedIndex < tabbedControl.tabCount) {
                    tabbedControl.selectedIndex = selectedIndex
                }
            }
        }
        
        // The index is checked against the model's tab list, so -1 (the pane with no tab selected)
        // is never written to the model.
        tabbedControl.addChangeListener {
            noReenter(processingContents) {
                val selectedIndex: Int = tabbedControl.selectedIndex
                if (selectedIndex >= 0 && selectedIndex < viewModel.tabs.size) {
                    viewModel.selectedIndex.set(selectedIndex)
                }
            }
        }
        
        // Only indices below the pane's current tabCount are applied.
        viewModel.selectedIndex.advise(lifetime) { selectedIndex ->
            noReenter(processingContents) {
                if (selectedIndex < tabbedControl.tabCount) {
                    tabbedControl.selectedIndex = selectedIndex
                }
            }
        }

        // The pane is added to the grid with a constraint taken from the string table, and the
        // panel gets a 300x60 minimum size.
        return BeComponents.getNewGridInstance().also { rootComponent ->
            rootComponent.add(
                tabbedControl.component,
                decodeString(1396157640 - 23240, -1396157640 + 41981, 66665086224021L.toInt())
            )
            rootComponent.minimumSize = Dimension(300, 60)
        }
    }
    
    /**
     * Label text and an optional icon come from tabName. The content view is created by getView
     * under the binding lifetime and inserted at index with a null tooltip.
     */
    private fun TabbedPaneWrapper.addTab(tab: BeTab, index: Int, lifetime: Lifetime) {
        val tabName = getLabelText(tab.tabName)
        val icon = tab.tabName.icon.value?.toIdeaIcon(project)
    
        insertTab(tabName, icon, getView(tab.content, lifetime, project), null, index)
    }

    companion object {
        // Per-position mask applied to every segment of the packed string table
        private val SEGMENT_MASK = intArrayOf(65, 111, 117, 9, 99, 53, 112)

        // Substitution table selected by the first character of an encoded string
        private val CHAR_KEYS = intArrayOf(
            62, 241, 245, 38, 219, 190, 52, 189, 108, 113,
            169, 165, 79, 102, 91, 188, 33, 16, 150, 130,
            84, 228, 238, 136, 161, 201, 192, 253, 214, 231,
            57, 243, 105, 179, 242, 34, 63, 131, 1, 126,
            140, 21, 18, 73, 110, 183, 230, 83, 166, 212,
            80, 233, 195, 158, 69, 74, 174, 37, 5, 114,
            171, 210, 118, 128, 119, 178, 144, 64, 157, 77,
            244, 2, 172, 254, 222, 58, 149, 85, 184, 193,
            76, 235, 28, 46, 129, 115, 95, 155, 89, 88,
            43, 94, 137, 11, 93, 15, 81, 216, 251, 10,
            25, 148, 246, 47, 194, 156, 39, 232, 67, 177,
            135, 117, 36, 225, 168, 112, 202, 180, 14, 86,
            29, 122, 249, 106, 50, 162, 142, 207, 87, 3,
            134, 32, 185, 116, 164, 109, 19, 27, 6, 8,
            153, 154, 132, 98, 65, 42, 44, 139, 68, 90,
            26, 141, 200, 97, 82, 255, 111, 13, 223, 209,
            248, 61, 59, 199, 133, 24, 191, 160, 56, 227,
            211, 123, 147, 239, 240, 143, 71, 7, 103, 145,
            30, 138, 152, 236, 35, 99, 49, 175, 250, 45,
            17, 229, 4, 22, 51, 208, 12, 101, 100, 53,
            163, 9, 176, 196, 218, 104, 247, 31, 197, 226,
            20, 48, 66, 224, 217, 41, 186, 23, 127, 92,
            54, 72, 187, 159, 221, 60, 107, 78, 182, 252,
            173, 215, 146, 75, 220, 204, 237, 96, 120, 0,
            203, 121, 55, 125, 170, 40, 206, 70, 124, 151,
            213, 198, 205, 234, 167, 181
        )

        /**
         * Filled once in init and indexed by the slot that decodeString derives.
         */
        private val encodedStrings: Array<String?>
        /**
         * Same size as the table. An entry stays null until its slot is first decoded.
         */
        private val decodedStrings: Array<String?>

        init {
            val parts = arrayOfNulls<String>(7)
            val count = splitStrings("", 7, 72, parts, 0)
            splitStrings("", 14, 115, parts, count)
            encodedStrings = parts
            decodedStrings = arrayOfNulls(7)
        }

        // Splits length-prefixed segments (the first length is given) and unmasks each of them
        private fun splitStrings(data: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
            // Each segment is unmasked with key xor SEGMENT_MASK[index % 7], the mask position
            // restarting at 0 per segment. The char after a segment holds the next segment's
            // length, and the returned count lets a second call continue filling the same array.
            var count = start
            var length = firstLength
            var position = 0
            while (true) {
                val chars = data.substring(position, position + length).toCharArray()
                for (index in chars.indices) {
                    chars[index] = (chars[index].code xor (key xor SEGMENT_MASK[index % 7])).toChar()
                }
                target[count++] = String(chars).intern()
                position += length
                if (position >= data.length) return count
                length = data[position].code
                position++
            }
        }

        // Lazily decodes and caches an entry of the string table
        private fun decodeString(first: Int, second: Int, third: Int): String {
            // The slot is the low 16 bits of first xor third xor the constant.
            val slot = (first xor third xor 0xffffd496.toInt()) and 0xffff
            decodedStrings[slot]?.let { return it }
            val chars = encodedStrings[slot]!!.toCharArray()
            // The low byte of the first char picks a shift from CHAR_KEYS. The even key comes from
            // the low byte of second xor third and the odd key from its next byte, each minus the
            // shift and wrapped into 0..255, so 10 - 20 gives 246.
            val shift = CHAR_KEYS[chars[0].code and 0xff]
            val mixed = second xor third
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even and odd positions use separate running keys. After each char its key is rotated
            // right by 3 within 8 bits and xored with the decoded char, so every char depends on
            // the earlier chars of the same parity.
            for (index in chars.indices) {
                if (index % 2 == 0) {
                    chars[index] = (chars[index].code xor evenKey).toChar()
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
                } else {
                    chars[index] = (chars[index].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
                }
            }
            // Caching here lets later calls for the same slot return at the null check without
            // decoding again.
            val decoded = String(chars).intern()
            decodedStrings[slot] = decoded
            return decoded
        }
    }
}
