// Stand-in for the host platform: com.intellij.diff.tools.util.side (text diff viewers of one and two sides).
package com.intellij.diff.tools.util.side

import com.intellij.openapi.editor.Editor

enum class Side(val index: Int) { LEFT(0), RIGHT(1) }

class OnesideTextDiffViewer(val editor: Editor)

class TwosideTextDiffViewer(val editors: List<Editor>, var currentSide: Side) {
  val currentEditor: Editor get() = editors[currentSide.index]
}
