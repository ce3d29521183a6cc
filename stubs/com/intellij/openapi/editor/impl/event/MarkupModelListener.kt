// Stand-in for the host platform: com.intellij.openapi.editor.impl.event.
package com.intellij.openapi.editor.impl.event

import com.intellij.openapi.editor.ex.RangeHighlighterEx
import java.util.EventListener

/**
 * This stub lacks the platform's attributesChanged callback.
 */
interface MarkupModelListener : EventListener {
  fun afterAdded(highlighter: RangeHighlighterEx) {}
  fun beforeRemoved(highlighter: RangeHighlighterEx) {}
}
