// Stand-in for the host platform: com.intellij.ui.dsl.listCellRenderer (list cells described by a row of texts).
package com.intellij.ui.dsl.listCellRenderer

/** A list cell being described: its value, and the texts put in it. */
interface LcrRow<T> {
  val value: T
  fun text(text: String)
}

/** The row that a renderer fills for one value: it keeps the texts put in it. */
class LcrRowImpl<T>(override val value: T) : LcrRow<T> {
  val texts = mutableListOf<String>()
  override fun text(text: String) { texts.add(text) }
}
