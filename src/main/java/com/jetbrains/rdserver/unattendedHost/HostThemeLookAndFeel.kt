/*
 * Wraps a UI theme as a look-and-feel entry that names the supplied editor color scheme.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.ui.UITheme
import com.intellij.ide.ui.laf.UIThemeLookAndFeelInfoImpl
import com.intellij.openapi.editor.colors.EditorColorsScheme

class HostThemeLookAndFeel(uiTheme: UITheme, private val scheme: EditorColorsScheme?) : UIThemeLookAndFeelInfoImpl(uiTheme) {
  override fun getEditorSchemeId(): String? {
    // A null scheme yields a null id.
    return scheme?.name
  }
}
