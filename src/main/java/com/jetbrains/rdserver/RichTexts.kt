package com.jetbrains.rdserver

import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.rd.ide.model.RdRichText
import java.awt.Color

/** The text in one part, coloured and styled as [attributes] say. */
fun String.toRichText(attributes: SimpleTextAttributes): RdRichText =
  RdRichText(listOf(RdRichText.Part(this, attributes.fgColor?.rgb, attributes.style)))

/** The text in one part, in [color] or the client's default. */
fun String?.toRichText(color: Color?): RdRichText = RdRichText(listOf(RdRichText.Part(orEmpty(), color?.rgb, SimpleTextAttributes.STYLE_PLAIN)))

/** The text in one part, in the client's default style. */
fun String.toRichAttributedText(): RdRichText = toRichText(null as Color?)
