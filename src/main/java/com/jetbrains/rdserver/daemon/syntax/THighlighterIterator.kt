package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter

/** Walks highlighted ranges in order of their start. */
interface THighlighterIterator<T> {
  val start: Int
  val end: Int
  val current: T
  val textAttributesKeys: Array<TextAttributesKey>?
  fun atEnd(): Boolean
  fun advance()
  fun dispose()
}

/** Walks the highlighters sent before, with the keys they were sent with. */
class RangeHighlighterIterator(highlighters: List<RangeHighlighter>) : THighlighterIterator<RangeHighlighter> {
  private val sorted = highlighters.sortedBy { it.startOffset }
  private var index = 0

  override val start: Int get() = current.startOffset
  override val end: Int get() = current.endOffset
  override val current: RangeHighlighter get() = sorted[index]
  override val textAttributesKeys: Array<TextAttributesKey>? get() = current.textAttributesKeys
  override fun atEnd(): Boolean = index >= sorted.size
  override fun advance() { index++ }
  override fun dispose() {}
}
