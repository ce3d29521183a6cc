// Stand-in for the host platform: com.intellij.application.options.colors.
package com.intellij.application.options.colors

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.options.colors.ColorSettingsPage

object ColorSettingsUtil {
  /** Each key of the page with the name the page shows for it. */
  @JvmStatic fun keyToDisplayTextMap(page: ColorSettingsPage): Map<TextAttributesKey, String> =
    page.getAttributeDescriptors().associate { it.key to it.displayName }
}
