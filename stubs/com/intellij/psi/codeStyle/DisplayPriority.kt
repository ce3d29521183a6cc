// Stand-in for the host platform: com.intellij.psi.codeStyle.
package com.intellij.psi.codeStyle

/** Where a settings page is listed: the common ones first. */
enum class DisplayPriority { GENERAL_SETTINGS, FONT_SETTINGS, COMMON_SETTINGS, CODE_SETTINGS, KEY_LANGUAGE_SETTINGS, LANGUAGE_SETTINGS, OTHER_SETTINGS }
