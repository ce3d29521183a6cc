/*
 * Collects, in drawComponent's coordinates, the screen regions covered by Be controls and by Lux
 * panels in a Swing tree, then paints them as translucent overlays on g. Each handleComponent call
 * takes one component and its ancestors and adds or cuts rectangles in two Area accumulators. For
 * trees, tables and lists with no marked ancestor, it stamps cell renderers and inspects them
 * through handleRenderer. paint reads the accumulated state, so it belongs after the
 * handleComponent calls. Registry keys and a client property key come from decryptString, which
 * builds them from companion tables and caches them.
 */
package com.jetbrains.thinclient.lux.service

import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.ui.JBColor
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Color
import java.awt.Component
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.geom.Area
import java.awt.geom.GeneralPath
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities

/**
 * Nothing here clears the three accumulators, so every handled component's contribution stays
 * until the instance is dropped.
 */
@Suppress("DEPRECATION", "UnstableApiUsage", "UNCHECKED_CAST")
internal class AreaPainter(val drawComponent: Component, val g: Graphics2D) {
    /**
     * Union of Be control regions; Lux panels nested in a Be control are cut back out of it.
     */
    private val beControlShape = Area()
    /**
     * Union of Lux panel regions, minus Be controls and plain components whose nearest marked
     * ancestor is a Lux panel.
     */
    private val luxControlShape = Area()
    /**
     * Outlines of Lux panels found inside a Be control, stroked around the holes cut from
     * beControlShape.
     */
    private val beControlLine = GeneralPath()

    fun handleComponent(component: JComponent, parents: JBIterable<Component>) {
        // skip(1) drops the first element of parents; only the nearest remaining Lux or Be
        // component is consulted, so deeper ancestors never affect this call.
        val parentBeControl = parents.skip(1).find { isLuxControl(it) || isBeControl(it) }

        val isBeControl = isBeControl(component)
        val isLuxControl = isLuxControl(component)
        val isParentBeControl = this.isBeControl(parentBeControl)
        val isParentLuxControl = this.isLuxControl(parentBeControl)

        // we are trying to draw be component wrapped in be component
        if (isBeControl && isParentBeControl) return
        // we are trying to draw lux panel wrapped in lux panel
        if (isLuxControl && isParentLuxControl) return

        // Subtraction only removes area already present, so these cuts hold only if the parent was
        // handled before its child; a parent added later would cover the child again.
        if (isBeControl) {
            val area = visibleBounds(component, drawComponent).let(::Area)
            beControlShape.add(area)
            if (isParentLuxControl) {
                luxControlShape.subtract(area)
            }
            return
        }
        if (isLuxControl) {
            val rect = visibleBounds(component, drawComponent)
            val area = rect.let(::Area)
            luxControlShape.add(area)
            if (isParentBeControl) {
                // append with connect=false starts a separate subpath per rectangle, so outlines
                // are not joined.
                beControlLine.append(rect, false)
                beControlShape.subtract(area)
            }
            return
        }
        // Any other component under a Lux panel is cleared from both shapes and stays unpainted.
        if (isParentLuxControl) {
            val rect = visibleBounds(component, drawComponent)
            luxControlShape.subtract(rect.let(::Area))
            beControlShape.subtract(rect.let(::Area))
            return
        }
        // Plain components under a Be control are already covered by it; only those with no marked
        // ancestor get their renderers inspected.
        if (!isParentBeControl) {
            handleRenderersIfNeeded(component)
        }
    }

    fun handleRenderersIfNeeded(component: JComponent) {
        // With this flag off, only the first tree or list row, or the first table row's columns,
        // is stamped, because the coarse path in handleRenderer marks the component's whole
        // visible bounds anyway.
        val preciseHighlighting = Registry.get(decryptString(-1268922441, 1268922751, -1268936738)).asBoolean()
        when {
            component is JTree -> {
                for (i in 0 until component.rowCount) {
                    val value = component.getPathForRow(i).lastPathComponent
                    // Each row is rendered as unselected, collapsed, leaf and unfocused.
                    val renderer = component.cellRenderer.getTreeCellRendererComponent(
                        component, value, false, false, true, i, false
                    )
                    // Bounds are set to the row rectangle in the tree's coordinates;
                    // handleRenderer relies on them for clipping and offset.
                    renderer.bounds = component.getRowBounds(i)
                    handleRenderer(component, renderer, value, preciseHighlighting)
                    if (!preciseHighlighting) break
                }
            }

            component is JTable -> {
                for (row in 0 until component.rowCount) {
                    for (col in 0 until component.columnCount) {
                        val value = component.getValueAt(row, col)
                        val renderer = component.getCellRenderer(row, col)
                            .getTableCellRendererComponent(component, value, false, false, row, col)
                        // includeSpacing=false gives the cell rectangle without the intercell gap.
                        renderer.bounds = component.getCellRect(row, col, false)
                        handleRenderer(component, renderer, value, preciseHighlighting)
                    }
                    if (!preciseHighlighting) break
                }
            }

            component is JList<*> -> {
                for (i in 0 until component.model.size) {
                    val value = component.model.getElementAt(i)
                    // The unchecked cast lets the renderer accept the Any? element read from the
                    // model.
                    val renderer = (component.cellRenderer as ListCellRenderer<Any?>).getListCellRendererComponent(
                        component, value, i, false, false
                    )
                    renderer.bounds = component.getCellBounds(i, i)
                    handleRenderer(component, renderer, value, preciseHighlighting)
                    if (!preciseHighlighting) break
                }
            }
        }
    }

    fun handleRenderer(
        component: JComponent,
        rendererComponent: Component,
        nodeValue: Any?,
        preciseHighlighting: Boolean
    ) {
        // Lazy pre-order walk over the renderer's subtree, keeping only visible Lux or Be
        // components.
        val traverser = UIUtil.uiTraverser(rendererComponent) .preOrderDfsTraversal()
            .filter { it.isVisible }
            .filter { isLuxControl(it) || isBeControl(it) }
        // Precise mode adds each marked child's own rectangle; a BeControl value takes the coarse
        // path so the whole component is Be-colored.
        if (preciseHighlighting && !isBeControlData(nodeValue)) {
            // Renderers are stamped outside any layout pass, so children need laying out before
            // their bounds are usable.
            UIUtil.layoutRecursively(rendererComponent)
            // A row outside the component's visible rect adds nothing.
            val originalRect = rendererComponent.bounds.intersection(component.visibleRect)
            if (originalRect.isEmpty) return

            for (control in traverser) {
                val area = if (isBeControl(control)) {
                    beControlShape
                } else if (isLuxControl(control)) {
                    luxControlShape
                } else {
                    continue
                }
                // Child bounds are mapped into renderer coordinates and clipped to the renderer's
                // size.
                val rect = SwingUtilities.convertRectangle(
                    control,
                    Rectangle(0, 0, control.width, control.height),
                    rendererComponent
                )
                    .intersection(Rectangle(0, 0, rendererComponent.width, rendererComponent.height))
                if (rect.isEmpty) continue

                // Renderer bounds are in the component's coordinates, so adding its x and y moves
                // the rect there; a child at (5,2) in a renderer placed at (0,40) ends up at
                // (5,42).
                rect.x += rendererComponent.x
                rect.y += rendererComponent.y

                // The last conversion puts the rect in drawComponent coordinates, matching the
                // other accumulated shapes.
                val subRect = SwingUtilities.convertRectangle(component, rect, drawComponent)
                area.add(subRect.let(::Area))
            }
            return
        }

        // Coarse path: the component's whole visible area goes to one shape, picked by the first
        // marked control or by a BeControl value; when neither check matches, nothing is added.
        val originalRect = visibleBounds(component, drawComponent)
        val first = traverser.first()
        when {
            isBeControl(first) || isBeControlData(nodeValue) -> beControlShape
            isLuxControl(first) -> luxControlShape
            else -> null
        }?.add(originalRect.let(::Area))
    }

    /**
     * Maps the visible part of component, given in its own coordinates, into drawComponent's
     * coordinate space.
     */
    private fun visibleBounds(component: JComponent, drawComponent: Component): Rectangle =
        SwingUtilities.convertRectangle(
            component,
            component.visibleRect,
            drawComponent
        )

    /**
     * Each overlay color combines a registry color value with a separate registry alpha value.
     */
    fun paint() {
        val luxColor = getColor(
            Registry.get(decryptString(726163095, -726145298, 726144755)),
            Registry.get(decryptString(726163092, 726147649, 726144755))
        )
        val beColor = getColor(
            Registry.get(decryptString(726163093, 726171343, 726144755)),
            Registry.get(decryptString(726163090, -726157076, 726144755))
        )
        // Lux is filled before Be, so where the shapes overlap the Be fill lies on top.
        if (!luxControlShape.isEmpty) {
            g.color = luxColor
            g.fill(luxControlShape)
        }
        if (!beControlShape.isEmpty) {
            g.color = beColor
            g.fill(beControlShape)
        }
        // The outline path is stroked even when empty, in Be color at full opacity.
        g.color = UIUtil.toAlpha(beColor, 255)
        g.draw(beControlLine)
    }

    /**
     * Reads as (JComponent with the client property set) or BeControlsAccessibleJPanel; a null
     * component yields false.
     */
    private fun isBeControl(component: Component?): Boolean =
        component is JComponent && component.getClientProperty(
            decryptString(-2108989715, -2109010835, -2109008243)
        ) != null || component is BeControlsAccessibleJPanel

    private fun isLuxControl(component: Component?): Boolean =
        component is LuxFrontendPanel

    private fun isBeControlData(data: Any?): Boolean {
        return data is BeControl
    }

    /**
     * JBColor.MAGENTA is the default handed to asColor; toAlpha replaces that color's alpha with
     * the registry integer.
     */
    private fun getColor(color: RegistryValue, alpha: RegistryValue): Color =
        UIUtil.toAlpha(color.asColor(JBColor.MAGENTA)!!, alpha.asInteger())

    private companion object {
        // Seven masks, applied cyclically by position within a chunk in decodeChunks.
        private val chunkMasks = intArrayOf(14, 21, 24, 24, 98, 43, 55)

        // 256 entries, indexed by the low byte of a string's first char in decryptString.
        private val decryptionTable = intArrayOf(
            56, 2, 194, 195, 57, 249, 105, 149, 96, 46, 165, 192, 171, 103, 235, 197,
            88, 181, 74, 80, 108, 209, 37, 94, 104, 15, 120, 70, 75, 97, 241, 183,
            66, 62, 116, 26, 176, 113, 11, 82, 22, 53, 137, 89, 153, 158, 172, 225,
            191, 224, 160, 5, 129, 114, 177, 102, 72, 58, 133, 238, 141, 250, 142, 143,
            248, 17, 144, 216, 121, 255, 42, 69, 169, 193, 136, 99, 131, 24, 246, 36,
            219, 205, 64, 164, 228, 130, 0, 174, 110, 232, 86, 243, 220, 242, 38, 215,
            182, 175, 122, 161, 50, 41, 28, 155, 123, 244, 128, 168, 49, 198, 29, 202,
            4, 229, 95, 43, 39, 139, 40, 231, 48, 218, 67, 206, 127, 185, 251, 13,
            239, 27, 190, 112, 207, 77, 212, 240, 147, 173, 150, 180, 60, 79, 189, 157,
            76, 211, 93, 154, 33, 140, 63, 167, 200, 152, 186, 221, 124, 226, 73, 78,
            201, 208, 115, 163, 170, 20, 166, 253, 135, 119, 222, 210, 6, 179, 8, 47,
            156, 237, 59, 184, 234, 236, 92, 85, 199, 81, 213, 7, 117, 214, 1, 109,
            18, 132, 111, 68, 23, 247, 151, 138, 32, 34, 245, 227, 3, 233, 223, 71,
            188, 9, 91, 126, 61, 16, 134, 101, 30, 98, 254, 12, 83, 51, 146, 187,
            21, 35, 159, 125, 44, 90, 31, 19, 10, 45, 100, 52, 230, 178, 55, 148,
            118, 196, 204, 87, 14, 25, 145, 107, 84, 162, 203, 106, 217, 65, 252, 54
        )

        // Both arrays have 15 slots; decryptedStrings caches decryptString results by slot.
        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        init {
            val strings = arrayOfNulls<String>(15)
            // decodeChunks returns the next free slot, so the second call fills the slots after
            // the first.
            val count = decodeChunks("", 13, 83, strings, 0)
            decodeChunks("", 17, 36, strings, count)
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(15)
        }

        // Splits a packed source into length-prefixed chunks and unmasks each of them
        private fun decodeChunks(source: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
            var index = start
            var length = firstLength
            var pos = 0
            while (true) {
                // Each char is XORed with key xor chunkMasks[j % 7], so the mask pattern repeats
                // every seven chars.
                val chars = source.substring(pos, pos + length).toCharArray()
                for (j in chars.indices) {
                    chars[j] = (chars[j].code xor (key xor chunkMasks[j % 7])).toChar()
                }
                target[index++] = String(chars).intern()
                pos += length
                // After a chunk, the next char's code gives the following chunk's length and is
                // skipped; the return value is one past the last slot written.
                if (pos >= source.length) return index
                length = source[pos].code
                pos++
            }
        }

        // Lazily decodes and caches an entry of the string table
        private fun decryptString(id: Int, salt: Int, key: Int): String {
            // The slot comes from id, key and a fixed constant, masked to 16 bits.
            val index = (id xor key xor 0x486d) and 0xffff
            decryptedStrings[index]?.let { return it }
            val chars = encryptedStrings[index]!!.toCharArray()
            val shift = decryptionTable[chars[0].code and 0xff]
            val mixed = salt xor key
            // Each starting key is one byte of salt xor key minus the shift, wrapped into 0..255;
            // a low byte of 16 with shift 40 gives -24, then 232.
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even and odd positions use separate running keys; after each char its key is rotated
            // right three bits within a byte and XORed with the new char, so each output depends
            // on earlier ones of the same parity.
            for (j in chars.indices) {
                if (j % 2 == 0) {
                    chars[j] = (chars[j].code xor evenKey).toChar()
                    evenKey = ((evenKey ushr 3) or (evenKey shl 5) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor oddKey).toChar()
                    oddKey = ((oddKey ushr 3) or (oddKey shl 5) xor chars[j].code) and 0xff
                }
            }
            // Interned and cached, so later calls for the same slot return this instance without
            // recomputing.
            val result = String(chars).intern()
            decryptedStrings[index] = result
            return result
        }
    }
}
