// Stand-in for the host platform: com.intellij.openapi.editor.event.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Document
import java.util.EventListener

/** A change of a document: at an offset, the old text replaced by the new. */
class DocumentEvent(val document: Document, val offset: Int, val oldFragment: CharSequence, val newFragment: CharSequence,
                    val oldTimeStamp: Long, val isWholeTextReplaced: Boolean, val moveOffset: Int = offset) {
  val oldLength: Int get() = oldFragment.length
  val newLength: Int get() = newFragment.length
}

interface DocumentListener : EventListener {
  fun beforeDocumentChange(event: DocumentEvent) {}
  fun documentChanged(event: DocumentEvent) {}
}
