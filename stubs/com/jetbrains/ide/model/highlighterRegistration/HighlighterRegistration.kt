// Stand-in for the protocol model: com.jetbrains.ide.model.highlighterRegistration (colour pages and text attribute keys for the client).
package com.jetbrains.ide.model.highlighterRegistration

enum class IdeaEffectType { LINE_UNDERSCORE, WAVE_UNDERSCORE, BOXED, STRIKEOUT, BOLD_LINE_UNDERSCORE, BOLD_DOTTED_LINE }

enum class Kind { BACKGROUND, FOREGROUND, BACKGROUND_WITH_TRANSPARENCY, FOREGROUND_WITH_TRANSPARENCY }

enum class SettingsPageDisplayPriority {
  GENERAL_SETTINGS, FONT_SETTINGS, COMMON_SETTINGS, CODE_SETTINGS, KEY_LANGUAGE_SETTINGS, LANGUAGE_SETTINGS, OTHER_SETTINGS
}

/** A text attributes key, with the key it falls back to. */
data class TextAttributesKeyModel(val externalName: String, val fallbackKey: TextAttributesKeyModel?)

/** A kind of highlighting the backend registers, with the id of its severity. */
data class IdeaHighlightInfoType(val severityId: String)
