/*
 * Converts a Swing JComboBox into a remote Be combo-box control. Editable boxes become a
 * BeEditorComboBox and other boxes a BeComboBox; in both, each model item goes through the box's
 * own cell renderer and then toBeModel. After building the control, convert copies the enabled
 * flag, hooks default and named-property tracking, and may wrap the control in an empty border.
 * Selection changes from the remote control are written back to Swing between the
 * beforeModelChange and afterModelChange callbacks. For non-editable boxes a lifetime-scoped
 * ListDataListener rebuilds the item list whenever the Swing model changes.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithValidationOnProperty
import com.jetbrains.ide.model.uiautomation.BeEditorComboBox
import com.jetbrains.ide.model.uiautomation.BeEmptyBorder
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.ide.model.uiautomation.ValidationStyle
import com.jetbrains.rd.ui.bedsl.dsl.combobox
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.utils.ComponentPropertiesTrackerUtil

import java.awt.Component

import javax.swing.JComboBox
import javax.swing.JList
import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener

//todo renderer for editable combobox
@Suppress("UNCHECKED_CAST")
class JComboBoxConverter<T> : RdConverter<JComboBox<T>> {
    /**
     * The control type is chosen from isEditable once, at conversion; toggling editability later
     * does not swap the returned control.
     */
    override fun convert(component: JComboBox<T>, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
        // The result is cast to BeControlWithValidationOnProperty just below, so both builders
        // must return a subtype of it or the cast throws ClassCastException.
        val control: BeControl =
            if (component.isEditable)
                getEditable(component, lifetime, trackOptions)
            else
                getNonEditable(component, lifetime, trackOptions)
        (control as BeControlWithValidationOnProperty).enabled.set(component.isEnabled)

        // The enabled flag is set first, so the default-property tracking starts from the
        // component's current state.
        ComponentPropertiesTrackerUtil.trackComponentDefaultProperties(component, trackOptions, control, lifetime)
        // Maps the tracked client property onto the control's validation state. A value equal to
        // neither matched string nor null falls through the when and leaves the previous
        // validation result in place.
        ComponentPropertiesTrackerUtil.trackComponentNamedProperty(
            component,
            decodeString(28222646, 28224679, -28220941),
            trackOptions,
            lifetime
        ) { value ->
            when (value) {
                decodeString(-986582442, 986591711, 986593047) -> {
                    control.validationResult.set(ValidationResult(ValidationStates.validationError))
                }
                decodeString(-986582439, -986607124, 986593047) -> {
                    control.validationResult.set(ValidationResult(ValidationStates.validationWarning))
                }
                // A null value, such as when the property is cleared, resets the control to the
                // passed state.
                null -> {
                    control.validationResult.set(ValidationResult(ValidationStates.validationPassed))
                }
            }
        }

        // Compared with == true, so a missing value or a non-Boolean value skips the border
        // wrapper.
        if (component.getClientProperty(decodeString(28222641, -28233242, -28220941)) == true) {
            // When the flag is set, callers receive the wrapper rather than the combo-box control
            // itself.
            return withBorder(control, BeEmptyBorder()) //todo real border?
        }

        return control
    }

    //TODO: code duplication

    private fun getEditable(component: JComboBox<T>, lifetime: Lifetime, trackOptions: TrackOptions): BeEditorComboBox {
        val values = convertEditableItems(component, trackOptions, lifetime)
        val editorComponent = component.editor.editorComponent
        // The initial displayed value is the converted editor component, not one of the converted
        // items, so typed text shows up even when it matches no item.
        val defaultSelectedValue = editorComponent.toBeModel(trackOptions, lifetime)
        val beComboBox = BeEditorComboBox(defaultSelectedValue)
        beComboBox.values.addAll(values)
        beComboBox.validationStyle.set(ValidationStyle.Border)
        // Every remote index change is applied to the Swing box through setSelectedIndex,
        // bracketed by the optional before and after callbacks.
        beComboBox.selectedIndex.change.advise(lifetime) {
            trackOptions.beforeModelChange?.invoke()
            component.setSelectedIndex(it)
            trackOptions.afterModelChange?.invoke()
        }
        return beComboBox
    }

    private fun getNonEditable(
        component: JComboBox<T>,
        lifetime: Lifetime,
        trackOptions: TrackOptions
    ): BeComboBox {
        // The list is copied into a mutable list so the refresh below can replace its contents in
        // place. The selection lambda resolves items by values.indexOf, so this list must stay
        // aligned with the remote values.
        val values = convertNonEditableItems(component, trackOptions, lifetime).toMutableList()
        // Fallback chain for the initial selection. If selectedIndex is -1 (nothing selected),
        // getOrNull returns null and the first item is used. If the model is empty, the renderer
        // is asked to draw a null value at index 0.
        val selectedValue = values.getOrNull(component.selectedIndex)
            ?: values.firstOrNull()
            ?: component.renderer.getListCellRendererComponent(JList(), null, 0, false, false)
                .toBeModel(trackOptions, lifetime)
        val beComboBox = combobox(
            lifetime,
            values,
            selectedValue,
            "",
            { item ->
                if (trackOptions.modelChangeTrack) {
                    // The change goes to the component returned by modelChangeComponentProvider
                    // when it is a JComboBox, and otherwise to this box. indexOf uses equals, so
                    // with two equal items the first index wins.
                    trackOptions.beforeModelChange?.invoke()
                    ((trackOptions.modelChangeComponentProvider?.invoke() as Component?) as? JComboBox<*> ?: component)
                        .setSelectedIndex(values.indexOf(item))
                    trackOptions.afterModelChange?.invoke()
                }
            },
            { it }
        )
        // Only when component changes are tracked does the remote list follow the Swing model.
        if (trackOptions.componentChangeTrack) {
            // Keeps the remote combobox items in sync with the Swing model
            val dataListener = object : ListDataListener {
                override fun intervalAdded(e: ListDataEvent) = refresh()

                override fun intervalRemoved(e: ListDataEvent) = refresh()

                override fun contentsChanged(e: ListDataEvent) = refresh()

                // Every event type triggers a full rebuild rather than an interval patch. Example:
                // adding one item to a three-item model reconverts all four items. Both the local
                // list and the remote list are replaced, so the indexOf lookups stay consistent.
                private fun refresh() {
                    val newValues = convertNonEditableItems(component, trackOptions, lifetime)
                    values.clear()
                    values.addAll(newValues)
                    beComboBox.values.clear()
                    beComboBox.values.addAll(newValues)
                }
            }
            // The listener is added only if the lifetime is still alive, and it is removed when
            // the lifetime terminates, so the Swing model does not keep the converter reachable
            // afterwards.
            lifetime.bracketIfAlive(
                { component.model.addListDataListener(dataListener) },
                { component.model.removeListDataListener(dataListener) }
            )
        }
        return beComboBox
    }

    /**
     * Walks the model in index order from 0 to size - 1, passing each element and its index to the
     * converter. An empty model yields an empty list.
     */
    private fun <R> convertItems(
        component: JComboBox<T>,
        itemConverter: (item: T, index: Int) -> R
    ): List<R> {
        val result = mutableListOf<R>()
        for (index in 0 until component.model.size) {
            result.add(
                itemConverter(component.model.getElementAt(index), index)
            )
        }
        return result
    }

    private fun convertEditableItems(
        component: JComboBox<T>,
        trackOptions: TrackOptions,
        lifetime: Lifetime
    ): List<BeControl> {
        return convertItems(component) { item, index ->
            val defItem = component.renderer
                .getListCellRendererComponent(JList(), item, index, false, false)

            // Each rendered item is converted with a new TrackOptions holding only the session and
            // false, instead of the caller's options and callbacks.
            defItem.toBeModel(TrackOptions(trackOptions.session, false), lifetime)
        }
    }

    private fun convertNonEditableItems(
        component: JComboBox<T>,
        trackOptions: TrackOptions,
        lifetime: Lifetime
    ): List<BeControl> {
        return convertItems(component) { item, index ->
            val defItem = component.renderer
                .getListCellRendererComponent(JList(), item, index, false, false)

            // Same item conversion as the editable path: the renderer is called with a fresh
            // JList, unselected and without focus.
            defItem.toBeModel(TrackOptions(trackOptions.session, false), lifetime)
        }
    }

    /**
     * Holds a fixed table of eleven encoded strings and a lazily filled cache of their decoded
     * forms, indexed alike.
     */
    companion object {
        // Encoded string table and the cache of already decoded entries
        private val encodedStrings: Array<String?>
        /**
         * A slot stays null until decodeString first decodes that index; afterwards the cached
         * instance is returned.
         */
        private val decodedStrings: Array<String?>

        init {
            val table = arrayOfNulls<String>(11)
            // The second unpack call starts writing at the index returned by the first, so the two
            // sources fill one contiguous table.
            val count = unpackStrings("", '\t'.code, 59, table, 0)
            unpackStrings("", 2, 63, table, count)
            encodedStrings = table
            decodedStrings = arrayOfNulls(11)
        }

        // Splits length-prefixed chunks out of the packed string and unmasks each one
        private fun unpackStrings(packed: String, firstLength: Int, seed: Int, table: Array<String?>, start: Int): Int {
            // The first chunk's length comes from firstLength. After each chunk, one character
            // holds the length of the next chunk. Returns the next free table index.
            var count = start
            var length = firstLength
            var offset = 0
            while (true) {
                val chars = packed.substring(offset, offset + length).toCharArray()
                for (j in chars.indices) {
                    // Each character is XORed with seed XOR a mask that cycles every seven
                    // positions. Example: j = 9 gives position 2, so the mask is 117.
                    chars[j] = (chars[j].code xor (seed xor unpackMask(j % 7))).toChar()
                }
                table[count++] = String(chars).intern()
                offset += length
                // Parsing ends once the offset reaches or passes the end of the packed text.
                if (offset >= packed.length) {
                    return count
                }
                length = packed[offset].code
                offset++
            }
        }

        /**
         * Position 6 has no explicit branch and takes the else value, as does any other position.
         */
        private fun unpackMask(position: Int): Int = when (position) {
            0 -> 10
            1 -> 11
            2 -> 117
            3 -> 117
            4 -> 41
            5 -> 61
            else -> 49
        }

        /**
         * The table index comes from the low 16 bits of selector XOR seed XOR a fixed constant. A
         * cached result returns at once; otherwise the entry is decoded with two running byte
         * keys, one for even and one for odd positions, and then cached.
         */
        private fun decodeString(selector: Int, keyBits: Int, seed: Int): String {
            val index = (selector xor seed xor 0xffffc546.toInt()) and 0xffff
            decodedStrings[index]?.let { return it }
            // The computed index must point at a filled table slot, or the !! throws.
            val chars = encodedStrings[index]!!.toCharArray()
            // The substitution of the first character's low byte is subtracted from both starting
            // keys.
            val key = substitute(chars[0].code and 0xff)
            val mixed = keyBits xor seed
            var evenKey = (mixed and 0xff) - key
            // Wraps the difference back into 0..255. Example: 5 - 10 = -5 becomes 251.
            if (evenKey < 0) {
                evenKey += 256
            }
            // The odd-position key starts from the second byte of keyBits XOR seed.
            var oddKey = ((mixed and 0xffff) ushr 8) - key
            if (oddKey < 0) {
                oddKey += 256
            }
            for (j in chars.indices) {
                if (j % 2 == 0) {
                    chars[j] = (chars[j].code xor evenKey).toChar()
                    // Rotates the 8-bit key right by three and mixes in the just-decoded
                    // character. Example: a key of 16 rotates to 2, which is XORed with the
                    // character and masked to a byte.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                }
            }
            // Interning makes repeated decodes of one index return the same instance, matching the
            // cached one.
            val decoded = String(chars).intern()
            decodedStrings[index] = decoded
            return decoded
        }

        /**
         * A lookup that maps a byte value to another byte. Inputs with no explicit branch,
         * including 255, return 33.
         */
        private fun substitute(value: Int): Int = when (value) {
            0 -> 244
            1 -> 122
            2 -> 195
            3 -> 56
            4 -> 143
            5 -> 68
            6 -> 135
            7 -> 190
            8 -> 70
            9 -> 94
            10 -> 37
            11 -> 120
            12 -> 207
            13 -> 34
            14 -> 169
            15 -> 105
            16 -> 86
            17 -> 182
            18 -> 66
            19 -> 217
            20 -> 200
            21 -> 103
            22 -> 60
            23 -> 13
            24 -> 10
            25 -> 153
            26 -> 228
            27 -> 76
            28 -> 22
            29 -> 41
            30 -> 17
            31 -> 255
            32 -> 43
            33 -> 25
            34 -> 149
            35 -> 179
            36 -> 53
            37 -> 87
            38 -> 59
            39 -> 181
            40 -> 39
            41 -> 58
            42 -> 148
            43 -> 74
            44 -> 252
            45 -> 160
            46 -> 18
            47 -> 79
            48 -> 198
            49 -> 7
            50 -> 6
            51 -> 145
            52 -> 141
            53 -> 222
            54 -> 92
            55 -> 246
            56 -> 62
            57 -> 162
            58 -> 73
            59 -> 85
            60 -> 93
            61 -> 219
            62 -> 99
            63 -> 229
            64 -> 2
            65 -> 48
            66 -> 45
            67 -> 100
            68 -> 251
            69 -> 35
            70 -> 136
            71 -> 180
            72 -> 31
            73 -> 205
            74 -> 202
            75 -> 154
            76 -> 175
            77 -> 210
            78 -> 209
            79 -> 186
            80 -> 152
            81 -> 125
            82 -> 225
            83 -> 26
            84 -> 91
            85 -> 234
            86 -> 121
            87 -> 101
            88 -> 224
            89 -> 220
            90 -> 90
            91 -> 107
            92 -> 72
            93 -> 150
            94 -> 236
            95 -> 83
            96 -> 106
            97 -> 166
            98 -> 5
            99 -> 248
            100 -> 96
            101 -> 27
            102 -> 113
            103 -> 50
            104 -> 178
            105 -> 109
            106 -> 128
            107 -> 8
            108 -> 165
            109 -> 201
            110 -> 238
            111 -> 214
            112 -> 30
            113 -> 212
            114 -> 14
            115 -> 55
            116 -> 57
            117 -> 199
            118 -> 102
            119 -> 243
            120 -> 11
            121 -> 88
            122 -> 64
            123 -> 170
            124 -> 241
            125 -> 172
            126 -> 97
            127 -> 104
            128 -> 75
            129 -> 108
            130 -> 167
            131 -> 20
            132 -> 133
            133 -> 161
            134 -> 192
            135 -> 67
            136 -> 112
            137 -> 0
            138 -> 16
            139 -> 159
            140 -> 44
            141 -> 1
            142 -> 15
            143 -> 208
            144 -> 132
            145 -> 131
            146 -> 116
            147 -> 147
            148 -> 144
            149 -> 157
            150 -> 118
            151 -> 52
            152 -> 185
            153 -> 115
            154 -> 134
            155 -> 211
            156 -> 89
            157 -> 176
            158 -> 156
            159 -> 29
            160 -> 36
            161 -> 216
            162 -> 47
            163 -> 245
            164 -> 77
            165 -> 254
            166 -> 171
            167 -> 124
            168 -> 95
            169 -> 189
            170 -> 69
            171 -> 226
            172 -> 49
            173 -> 54
            174 -> 71
            175 -> 177
            176 -> 239
            177 -> 173
            178 -> 61
            179 -> 38
            180 -> 111
            181 -> 233
            182 -> 155
            183 -> 213
            184 -> 63
            185 -> 4
            186 -> 253
            187 -> 146
            188 -> 237
            189 -> 163
            190 -> 42
            191 -> 247
            192 -> 235
            193 -> 127
            194 -> 123
            195 -> 46
            196 -> 114
            197 -> 140
            198 -> 51
            199 -> 227
            200 -> 117
            201 -> 191
            202 -> 187
            203 -> 19
            204 -> 215
            205 -> 28
            206 -> 130
            207 -> 230
            208 -> 40
            209 -> 32
            210 -> 232
            211 -> 137
            212 -> 139
            213 -> 164
            214 -> 119
            215 -> 184
            216 -> 174
            217 -> 158
            218 -> 81
            219 -> 138
            220 -> 197
            221 -> 223
            222 -> 23
            223 -> 126
            224 -> 21
            225 -> 196
            226 -> 206
            227 -> 3
            228 -> 80
            229 -> 250
            230 -> 142
            231 -> 82
            232 -> 84
            233 -> 168
            234 -> 98
            235 -> 249
            236 -> 183
            237 -> 221
            238 -> 12
            239 -> 151
            240 -> 204
            241 -> 193
            242 -> 9
            243 -> 231
            244 -> 78
            245 -> 188
            246 -> 194
            247 -> 242
            248 -> 203
            249 -> 240
            250 -> 110
            251 -> 65
            252 -> 129
            253 -> 218
            254 -> 24
            else -> 33
        }
    }
}
