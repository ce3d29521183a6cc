// Stand-in for the host platform: com.intellij.openapi.editor.colors.
package com.intellij.openapi.editor.colors

import java.awt.Color
import java.awt.Font

interface EditorColorsScheme {
  val name: String
  fun getAttributes(key: TextAttributesKey): TextAttributes?
  fun getColor(key: ColorKey): Color? = null
  val fontPreferences: FontPreferences get() = FontPreferences()
}

/** A named colour of a scheme. */
class ColorKey private constructor(val externalName: String) {
  companion object {
    @JvmStatic fun createColorKey(name: String): ColorKey = ColorKey(name)
  }
}

/** The editor font of a scheme: its family, size and sub-families; the stand-in's is the monospaced font at 13. */
open class FontPreferences {
  open val fontFamily: String get() = Font.MONOSPACED
  open val regularSubFamily: String? get() = null
  open val boldSubFamily: String? get() = null
  open fun getSize2D(fontFamily: String): Float = 13f
}

/** The scheme changed. */
fun interface EditorColorsListener {
  fun globalSchemeChange(scheme: EditorColorsScheme?)
}

/** How text looks: its colours and font style. */
data class TextAttributes(val foregroundColor: Color? = null, val backgroundColor: Color? = null, val fontType: Int = Font.PLAIN)

/** A named kind of text look, which a colour scheme gives attributes to. */
class TextAttributesKey private constructor(val externalName: String, val fallbackAttributeKey: TextAttributesKey?) {
  override fun toString(): String = externalName

  companion object {
    private val keys = java.util.concurrent.ConcurrentHashMap<String, TextAttributesKey>()

    @JvmStatic fun createTextAttributesKey(name: String, fallback: TextAttributesKey? = null): TextAttributesKey =
      keys.getOrPut(name) { TextAttributesKey(name, fallback) }
  }
}

/** The colour schemes; the stand-in has one, the default, with no attributes of its own. */
open class EditorColorsManager {
  open val globalScheme: EditorColorsScheme = object : EditorColorsScheme {
    override val name: String get() = "Default"
    override fun getAttributes(key: TextAttributesKey): TextAttributes? = null
  }

  companion object {
    @JvmField val TOPIC: com.intellij.util.messages.Topic<EditorColorsListener> = com.intellij.util.messages.Topic("scheme changes", EditorColorsListener::class.java)
    private val instance = EditorColorsManager()
    @JvmStatic fun getInstance(): EditorColorsManager = instance
  }
}

object CodeInsightColors {
  @JvmField val BLINKING_HIGHLIGHTS_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("BLINKING_HIGHLIGHTS_ATTRIBUTES")
}
