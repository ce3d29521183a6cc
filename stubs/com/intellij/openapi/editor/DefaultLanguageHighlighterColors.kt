// Stand-in for the host platform: com.intellij.openapi.editor.DefaultLanguageHighlighterColors.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.colors.TextAttributesKey.Companion.createTextAttributesKey

object DefaultLanguageHighlighterColors {
  /**
   * These keys lack the platform's fallbacks, such as instance field falling back to identifier.
   */
  @JvmField val INSTANCE_FIELD = createTextAttributesKey("DEFAULT_INSTANCE_FIELD")
  @JvmField val STRING = createTextAttributesKey("DEFAULT_STRING")
  @JvmField val NUMBER = createTextAttributesKey("DEFAULT_NUMBER")
  @JvmField val KEYWORD = createTextAttributesKey("DEFAULT_KEYWORD")
  @JvmField val LINE_COMMENT = createTextAttributesKey("DEFAULT_LINE_COMMENT")
  @JvmField val BLOCK_COMMENT = createTextAttributesKey("DEFAULT_BLOCK_COMMENT")
  @JvmField val SEMICOLON = createTextAttributesKey("DEFAULT_SEMICOLON")
  @JvmField val COMMA = createTextAttributesKey("DEFAULT_COMMA")
  @JvmField val VALID_STRING_ESCAPE = createTextAttributesKey("DEFAULT_VALID_STRING_ESCAPE")
}
