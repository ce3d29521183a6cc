// Stand-in for the host platform: com.intellij.openapi.editor.ex.EditorGutterComponentEx.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.Editor
import javax.swing.JComponent

/** The gutter of an editor. */
abstract class EditorGutterComponentEx : JComponent() {
  abstract val editor: Editor
}
