// Stand-in for the host platform: com.intellij.openapi.options.colors.
package com.intellij.openapi.options.colors

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.util.TextRange
import java.awt.Color
import java.awt.Point
import javax.swing.Icon

class AttributesDescriptor(val displayName: String, val key: TextAttributesKey)

class ColorDescriptor(val displayName: String, val color: Color?) {
  enum class Kind { BACKGROUND, FOREGROUND, BACKGROUND_WITH_TRANSPARENCY, FOREGROUND_WITH_TRANSPARENCY }

  companion object {
    @JvmField val EMPTY_ARRAY: Array<ColorDescriptor> = emptyArray()
  }
}

/** A page of the colour settings: the keys it lets the user set, and a demo text that shows them. */
interface ColorSettingsPage {
  fun getDisplayName(): String
  fun getIcon(): Icon?
  fun getAttributeDescriptors(): Array<AttributesDescriptor>
  fun getColorDescriptors(): Array<ColorDescriptor>
  fun getHighlighter(): SyntaxHighlighter
  fun getDemoText(): String

  /** The keys that the demo text's tags, such as `<name>`, stand for. */
  fun getAdditionalHighlightingTagToDescriptorMap(): Map<String, TextAttributesKey>? = null
  fun getPreviewEditorCustomizer(): PreviewCustomizer? = null

  /** Adds to the demo editor what the tags can't show. */
  interface PreviewCustomizer {
    fun addCustomizations(editor: Editor, selectedKeyName: String?): TextRange?
    fun removeCustomizations(editor: Editor)
    fun getCustomizationAt(editor: Editor, location: Point): String?
  }
}
