// Stand-in for the host platform: com.intellij.ide.ui.
package com.intellij.ide.ui

/** A UI theme: its name, and the editor colour scheme it names. */
class UITheme(val name: String, val editorScheme: String?)
