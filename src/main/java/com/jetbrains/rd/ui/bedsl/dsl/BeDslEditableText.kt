/*
 * Builds text boxes, expandable text boxes, spinners and a path selector for the be-DSL UI model,
 * each with default settings and, in the property overloads, bound to a reactive property for a
 * lifetime. Those overloads call the plain builders first and bind afterwards, so defaults are in
 * place before the property's value arrives. The path selector's two button labels come from
 * decodeString, which fills a per-index cache from the table that buildEncodedStrings produces
 * once when the file's properties are initialized.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeCommonBehavior
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithEditableText
import com.jetbrains.ide.model.uiautomation.BeExpandableTextBox
import com.jetbrains.ide.model.uiautomation.BeFontSize
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeSpinner
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeTextBoxSettings
import com.jetbrains.ide.model.uiautomation.UpdateSourceTrigger
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.rd.ui.bedsl.extensions.bind
import com.jetbrains.rd.ui.bedsl.extensions.getBeLabel
import com.jetbrains.rd.ui.bedsl.pathSelectionButton
import com.jetbrains.rd.ui.bedsl.predefinedBehaviorButton
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

fun textBox(lifetime: Lifetime, isReadonly: Boolean = false, id: String = "", trigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged): BeTextBox {
    return BeTextBox(BeTextBoxSettings(trigger)).apply {
        beInit(id)
        // The validation result starts with a null icon, and revalidate gets an empty handler that
        // lives only as long as the lifetime.
        validationResult.set(ValidationResult().apply { icon.value = null })
        handledByParent.value = false
        revalidate.advise(lifetime) { }

        completionItems.set(mutableListOf())

        // The caret sits at 0 and the selection covers the text the new box already holds.
        settings.caret.value = 0
        settings.selectionLength.value = text.value.length //select whole text on init
        settings.readonly.value = isReadonly

        settings.textSettings.fontStyle.set(BeFontStyle.DEFAULT)
        settings.textSettings.fontSize.set(BeFontSize.DEFAULT)
        settings.useCamelHumps.value = false
    }
}

/**
 * Font settings come before beInit here, and no readonly, caret or selection settings are applied,
 * unlike the text box builders.
 */
fun textBoxExpandable(property: IProperty<String>, lifetime: Lifetime, id: String = ""): BeExpandableTextBox {
    return BeExpandableTextBox().apply {
        textSettings.fontStyle.set(BeFontStyle.DEFAULT)
        textSettings.fontSize.set(BeFontSize.DEFAULT)
        beInit(id)
        validationResult.set(ValidationResult().apply { icon.value = null })
        handledByParent.value = false
        revalidate.advise(lifetime) { }

        bind(property, lifetime, text)
    }
}

fun textBox(property: IProperty<String>, lifetime: Lifetime, isReadonly: Boolean = false, id: String = "", trigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged): BeTextBox {
    return textBox(lifetime, isReadonly, id, trigger).apply {
        bind(property, lifetime, text)
        // The selection is measured again after bind, since the text may now hold the property's
        // value; a property holding "abc" gives a selection length of 3, while the earlier
        // measurement saw the text before binding.
        settings.selectionLength.value = text.value.length //select whole text on init
    }
}



fun BeTextBox.withMonospaceFont(): BeTextBox {
    settings.textSettings.fontStyle.set(BeFontStyle.MONOSPACE)
    return this
}

/**
 * Declared on the shared base type so it serves both text box kinds, but it returns that base
 * type, so chaining a BeTextBox-only helper after it no longer compiles.
 */
fun BeControlWithEditableText.withPlaceholder(placeholder: String): BeControlWithEditableText {
    this.placeholder.set(placeholder)
    return this
}

fun BeTextBox.withReadOnly(): BeTextBox {
    settings.readonly.set(true)
    return this
}

/**
 * The default bounds span the whole Int range, so the spinner is unlimited unless the caller
 * passes limits.
 */
fun spinner(min: Int = Int.MIN_VALUE, max: Int = Int.MAX_VALUE, id: String = ""): BeSpinner {
    return BeSpinner(min, max).apply { beInit(id) }
}

fun spinner(property: IProperty<Int>, lifetime: Lifetime, min: Int = Int.MIN_VALUE, max: Int = Int.MAX_VALUE, id: String = ""): BeSpinner {
    return spinner(min, max, id).apply { bind(property, lifetime, value) }
}

fun pathSelector(property: IProperty<String>, lifetime: Lifetime, id: String = "", trigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged): BeControl {
    return textBox(property, lifetime, id = id, trigger = trigger).apply {
        // Two right-side actions: a path selection button and a button bound to the common
        // RESET_VALUE behavior with an empty handler, both labelled through decodeString with the
        // same salt.
        rightActions.set(listOf(pathSelectionButton(decodeString(1964779252, -1964778307, pathSelectorKey()).getBeLabel(), lifetime),
            predefinedBehaviorButton(decodeString(1964779251, 1964784775, pathSelectorKey()).getBeLabel(), lifetime, BeCommonBehavior.RESET_VALUE) { }))
    }
}    
/**
 * toInt keeps only the low 32 bits of the Long literal.
 */
private fun pathSelectorKey() = 26953249970369L.toInt()

@Suppress("unused") private fun passthrough(throwable: RuntimeException): RuntimeException = throwable
private val encodedStrings = buildEncodedStrings()
/**
 * Thirteen slots, one per entry of encodedStrings; a slot stays null until its first decode.
 */
private val decodedStrings = arrayOfNulls<String>(13)

// Decodes the table entry selected by seed and salt, caching the result.
private fun decodeString(seed: Int, key: Int, salt: Int): String {
    // The index is masked to 16 bits and must land in 0..12 to address the 13-slot arrays.
    val hash = (seed xor salt xor -450) and 0xffff

    if (decodedStrings[hash] == null) {
        val chars = encodedStrings[hash]!!.toCharArray()

        // The first character's low byte selects a shift from encodedTable, and both keys are
        // lowered by it, wrapping into 0..255; a mixed low byte of 10 with shift 61 gives -51,
        // which becomes 205.
        val shift = encodedTable[chars[0].code and 0xff]
        val mixed = key xor salt
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        // The odd-position key comes from bits 8 to 15 of the mixed value.
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256

        // Even and odd positions use separate rolling keys: after each character is unmasked, its
        // key is rotated right by 3 within 8 bits and XORed with the unmasked character, so each
        // output depends on every earlier one of the same parity.
        for (i in chars.indices) {
            if (i % 2 == 0) {
                chars[i] = (chars[i].code xor evenKey).toChar()
                evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
            } else {
                chars[i] = (chars[i].code xor oddKey).toChar()
                oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
            }
        }

        decodedStrings[hash] = String(chars).intern()
    }
    return decodedStrings[hash]!!
}

private val encodedTable = intArrayOf(61, 151, 71, 96, 197, 125, 167, 79, 4, 195, 199, 180, 3, 243, 200, 246, 253, 32, 205, 187, 152, 254, 104, 117, 18, 220, 171, 48, 184, 12, 93, 78, 39, 237, 207, 219, 214, 106, 19, 16, 127, 24, 145, 217, 170, 13, 242, 238, 142, 198, 43, 190, 67, 141, 202, 185, 157, 26, 222, 86, 113, 229, 192, 54, 176, 60, 228, 162, 223, 216, 188, 85, 41, 149, 128, 2, 172, 189, 36, 102, 119, 94, 129, 63, 231, 23, 249, 132, 208, 25, 224, 178, 121, 89, 5, 137, 227, 215, 107, 225, 196, 15, 146, 21, 210, 153, 186, 69, 114, 235, 38, 201, 72, 122, 140, 221, 44, 49, 14, 115, 55, 144, 206, 109, 22, 250, 74, 213, 161, 83, 53, 240, 59, 62, 73, 77, 7, 143, 169, 120, 248, 173, 34, 105, 9, 230, 111, 193, 124, 209, 154, 247, 251, 232, 90, 168, 27, 130, 133, 211, 6, 239, 20, 234, 82, 46, 87, 163, 183, 75, 37, 204, 116, 1, 150, 40, 100, 139, 64, 31, 182, 81, 236, 174, 110, 159, 8, 191, 56, 245, 108, 95, 10, 123, 212, 156, 134, 118, 99, 179, 51, 136, 194, 57, 50, 244, 175, 112, 203, 92, 58, 131, 155, 29, 47, 98, 42, 166, 11, 241, 33, 65, 165, 35, 233, 148, 160, 45, 70, 68, 84, 138, 181, 103, 252, 226, 17, 80, 28, 30, 91, 255, 101, 0, 97, 147, 52, 66, 126, 135, 218, 88, 158, 76, 177, 164)

// Reads two sources of length-prefixed chunks and unmasks each chunk into the encoded table.
private fun buildEncodedStrings(): Array<String?> {
    // Walks a source as chunks, where the character after each chunk gives the next chunk's
    // length, and writes each unmasked chunk to the next slot.
    val strings = arrayOfNulls<String>(13)
    var index = 0
    var source = ""
    var length = source.length
    var chunk = 8
    var position = -1
    var key = 68
    var lastSource = false

    while (true) {
        position++
        val chars = source.substring(position, position + chunk).toCharArray()
        var i = 0
        do {
            // Each character is XORed with the source key combined with one of seven constants
            // chosen by its position modulo 7.
            chars[i] = (chars[i].code xor (key xor when (i % 7) {
                0 -> 53
                1 -> 13
                2 -> 103
                3 -> 46
                4 -> 54
                5 -> 45
                else -> 76
            })).toChar()
            i++
        } while (i < chars.size)

        strings[index++] = String(chars).intern()
        position += chunk
        if (position < length) {
            chunk = source[position].code
            continue
        }
        // After the second source is exhausted the loop ends; after the first, it restarts on the
        // second with chunk length 6 and key 67.
        if (lastSource)
            break

        source = ""
        length = source.length
        chunk = 6
        position = -1
        key = 67
        lastSource = true
    }

    return strings
}
