// Stand-in for the host platform: com.intellij.openapi.editor.colors.
package com.intellij.openapi.editor.colors

interface EditorColorsScheme {
  val name: String
}
