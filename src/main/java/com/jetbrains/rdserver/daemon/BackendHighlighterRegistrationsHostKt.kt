/*
 * Converts IntelliJ editor and color-settings values into the highlighter-registration protocol
 * model types, one top-level extension per source type. The effect-type and priority mappings fall
 * back to fixed defaults for values they don't list, while the color-kind mapping lists every
 * case.
 */
package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.options.colors.ColorDescriptor
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.intellij.psi.codeStyle.DisplayPriority
import com.intellij.psi.codeStyle.DisplayPrioritySortable
import com.jetbrains.ide.model.highlighterRegistration.IdeaEffectType
import com.jetbrains.ide.model.highlighterRegistration.Kind
import com.jetbrains.ide.model.highlighterRegistration.SettingsPageDisplayPriority
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel

/**
 * Delegates to BackendHighlighterRegistrationsHost.getTextAttributesKeyModel, passing allowCaching
 * through unchanged; callers omitting it get true.
 */
fun TextAttributesKey.toModel(allowCaching: Boolean = true): TextAttributesKeyModel = BackendHighlighterRegistrationsHost.getTextAttributesKeyModel(this, allowCaching)

/**
 * A null receiver and any EffectType constant not listed here both become BOXED, so unmapped
 * effects still render as some visible decoration.
 */
private fun EffectType?.toModel(): IdeaEffectType {
  return when (this) {
    EffectType.LINE_UNDERSCORE -> IdeaEffectType.LINE_UNDERSCORE
    EffectType.WAVE_UNDERSCORE -> IdeaEffectType.WAVE_UNDERSCORE
    EffectType.BOXED -> IdeaEffectType.BOXED
    EffectType.STRIKEOUT -> IdeaEffectType.STRIKEOUT
    EffectType.BOLD_LINE_UNDERSCORE -> IdeaEffectType.BOLD_LINE_UNDERSCORE
    EffectType.BOLD_DOTTED_LINE -> IdeaEffectType.BOLD_DOTTED_LINE
    else -> IdeaEffectType.BOXED
  }
}

/**
 * Pages not implementing DisplayPrioritySortable, and sortable pages whose priority matches no
 * branch, both get LANGUAGE_SETTINGS.
 */
internal fun ColorSettingsPage.getPriority() : SettingsPageDisplayPriority {
  if (this is DisplayPrioritySortable) {
    return when(priority) {
      DisplayPriority.GENERAL_SETTINGS -> SettingsPageDisplayPriority.GENERAL_SETTINGS
      DisplayPriority.FONT_SETTINGS -> SettingsPageDisplayPriority.FONT_SETTINGS
      DisplayPriority.COMMON_SETTINGS -> SettingsPageDisplayPriority.COMMON_SETTINGS
      DisplayPriority.CODE_SETTINGS -> SettingsPageDisplayPriority.CODE_SETTINGS
      DisplayPriority.KEY_LANGUAGE_SETTINGS -> SettingsPageDisplayPriority.KEY_LANGUAGE_SETTINGS
      DisplayPriority.OTHER_SETTINGS -> SettingsPageDisplayPriority.OTHER_SETTINGS
      else -> SettingsPageDisplayPriority.LANGUAGE_SETTINGS
    }
  }

  return SettingsPageDisplayPriority.LANGUAGE_SETTINGS
}

/**
 * There is no else branch, so every ColorDescriptor.Kind constant needs its own mapping here
 * before this compiles.
 */
private fun ColorDescriptor.Kind.toModel(): Kind {
  return when (this) {
    ColorDescriptor.Kind.BACKGROUND -> Kind.BACKGROUND
    ColorDescriptor.Kind.FOREGROUND -> Kind.FOREGROUND
    ColorDescriptor.Kind.BACKGROUND_WITH_TRANSPARENCY -> Kind.BACKGROUND_WITH_TRANSPARENCY
    ColorDescriptor.Kind.FOREGROUND_WITH_TRANSPARENCY -> Kind.FOREGROUND_WITH_TRANSPARENCY
  }
}
