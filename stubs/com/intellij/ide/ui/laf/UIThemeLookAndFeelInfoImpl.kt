// Stand-in for the host platform: com.intellij.ide.ui and com.intellij.ide.ui.laf (themes).
package com.intellij.ide.ui.laf

import com.intellij.ide.ui.UITheme

/** A look and feel made from a theme; the editor scheme it brings, if any. */
open class UIThemeLookAndFeelInfoImpl(val theme: UITheme) : UIThemeLookAndFeelInfo {
  open fun getEditorSchemeId(): String? = theme.editorScheme
}

/** A theme's look and feel; the stand-in's themes are light. */
interface UIThemeLookAndFeelInfo {
  fun isDark(): Boolean = false
}
