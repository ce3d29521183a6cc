/*
 * Compares two highlighter streams and returns the old entries to remove and the new entries to
 * add, and drains an iterator into a list. calculateDiff expects both iterators ordered by start
 * and advances them together like a merge, skipping pairs whose range and text attribute keys
 * match.
 */
package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rd.platform.util.userData
import java.util.Arrays

internal fun <TOld, TNew> calculateDiff(
  old : THighlighterIterator<TOld>,
  iterator: THighlighterIterator<TNew>
): Pair<List<TOld>, List<TNew>> {
  val oldDeleted = mutableListOf<TOld>()
  val newAdded = mutableListOf<TNew>()
  while (true) {
    while (!old.atEnd()) {
      // An old highlighter starting before the current new one cannot match it, so it is deleted.
      if (!iterator.atEnd() && old.start >= iterator.start) break
      oldDeleted.add(old.current)
      old.advance()
    }

    while (!iterator.atEnd()) {
      if (!old.atEnd() && old.end <= iterator.end) break
      newAdded.add(iterator.current)
      iterator.advance()
    }

    if (old.atEnd() && iterator.atEnd()) break

    // one side is exhausted: the loops above consume the rest of the other one
    if (old.atEnd() || iterator.atEnd()) continue

    //if old and iterator equal then iterate simultaneously, otherwise add range

    if (old.start != iterator.start || old.end != iterator.end
      || !Arrays.equals(old.textAttributesKeys, iterator.textAttributesKeys)) {
      // Equal ranges with different keys still count as a replacement, so both sides are recorded.
      oldDeleted.add(old.current)
      newAdded.add(iterator.current)
    }

    iterator.advance()
    old.advance()
  }


  assert(old.atEnd() && iterator.atEnd())

  return oldDeleted to newAdded
}

inline fun <T> THighlighterIterator<T>.toList() : List<T> {
  val list = mutableListOf<T>()
  try {
    while(!atEnd()) {
      list += current
      advance()
    }
    return list
  }
  finally {
    // Runs even when reading or advancing throws.
    dispose()
  }
}

/**
 * Kept in the highlighter's user data. Two highlighters whose keys were never set both read null
 * here, and Arrays.equals treats them as equal.
 */
var RangeHighlighter.textAttributesKeys : Array<TextAttributesKey>? by userData()
