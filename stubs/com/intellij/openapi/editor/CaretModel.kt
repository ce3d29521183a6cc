// Stand-in for the host platform: com.intellij.openapi.editor.
package com.intellij.openapi.editor

data class LogicalPosition(val line: Int, val column: Int, val leansForward: Boolean = false)

/** A position as the editor shows it, with folded regions collapsed; the stand-in folds nothing. */
data class VisualPosition(val line: Int, val column: Int)

/** Where an editor's caret is. */
open class CaretModel {
  var logicalPosition: LogicalPosition = LogicalPosition(0, 0)
  var offset: Int = 0
}
