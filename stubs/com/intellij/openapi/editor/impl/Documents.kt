// Stand-in for the host platform: com.intellij.openapi.editor.impl (documents and their markup).
package com.intellij.openapi.editor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.PrioritizedDocumentListener
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.event.MarkupModelListener
import com.intellij.openapi.editor.markup.CustomHighlighterRenderer
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.LocalTimeCounter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer

/** A text document: each change tells its listeners before and after, the prioritized ones in order of priority. */
open class DocumentImpl(text: CharSequence) : UserDataHolderBase(), Document {
  private val content = StringBuilder(text)
  private val listeners = CopyOnWriteArrayList<DocumentListener>()
  private var stamp = LocalTimeCounter.currentTime()
  private var readOnly = false

  /** Whether only the write thread may change the document; the stand-in's documents may be changed from any thread. */
  val isWriteThreadOnly: Boolean get() = false

  override fun getText(): String = content.toString()
  override fun getText(range: TextRange): String = content.substring(range.startOffset, range.endOffset)
  override fun getCharsSequence(): CharSequence = content
  override fun getTextLength(): Int = content.length
  override fun getModificationStamp(): Long = stamp
  override fun isWritable(): Boolean = !readOnly
  override fun setReadOnly(readOnly: Boolean) {
    this.readOnly = readOnly
  }

  override fun setText(text: CharSequence) = change(0, content.length, text, LocalTimeCounter.currentTime(), true)
  override fun insertString(offset: Int, text: CharSequence) = change(offset, offset, text, LocalTimeCounter.currentTime(), false)
  override fun deleteString(startOffset: Int, endOffset: Int) = change(startOffset, endOffset, "", LocalTimeCounter.currentTime(), false)
  override fun replaceString(startOffset: Int, endOffset: Int, text: CharSequence) =
    change(startOffset, endOffset, text, LocalTimeCounter.currentTime(), false)

  /** Replaces the range; [moveOffset] says where the text moved from when the change is a move. */
  fun replaceString(startOffset: Int, endOffset: Int, moveOffset: Int, text: CharSequence, newModificationStamp: Long, wholeTextReplaced: Boolean) =
    change(startOffset, endOffset, text, newModificationStamp, wholeTextReplaced, moveOffset)

  private fun change(start: Int, end: Int, text: CharSequence, newStamp: Long, whole: Boolean, moveOffset: Int = start) {
    // Throws IllegalStateException here; the platform throws its ReadOnlyModificationException
    // instead.
    check(!readOnly) { "the document is read-only" }
    val event = DocumentEvent(this, start, content.substring(start, end), text.toString(), stamp, whole, moveOffset)
    val ordered = (listeners + com.intellij.openapi.editor.EditorFactory.getInstance().eventMulticaster.listeners)
      .sortedBy { (it as? PrioritizedDocumentListener)?.getPriority() ?: Int.MAX_VALUE }
    ordered.forEach { it.beforeDocumentChange(event) }
    content.replace(start, end, text.toString())
    stamp = newStamp
    ordered.forEach { it.documentChanged(event) }
  }

  override fun addDocumentListener(listener: DocumentListener) {
    listeners.add(listener)
  }

  override fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  override fun removeDocumentListener(listener: DocumentListener) {
    listeners.remove(listener)
  }
}

/** A range of a document that moves with the text around it. */
open class RangeMarkerImpl(open val startOffset: Int, open val endOffset: Int) : com.intellij.openapi.util.UserDataHolderBase() {
  var isStickingToRight: Boolean = false
  /**
   * Markers in this stub never become invalid and keep their offsets through edits, unlike the
   * platform's, which shift with the text and are invalidated when their range is deleted.
   */
  open val isValid: Boolean get() = true
}

/** The highlighters of a document. */
class DocumentMarkupModel private constructor() : MarkupModelEx {
  private val highlighters = CopyOnWriteArrayList<RangeHighlighterEx>()
  private val listeners = CopyOnWriteArrayList<MarkupModelListener>()

  private inner class Highlighter(startOffset: Int, endOffset: Int, override var textAttributesKey: TextAttributesKey?) :
    RangeMarkerImpl(startOffset, endOffset), RangeHighlighterEx {
    private var disposed = false
    override var customRenderer: CustomHighlighterRenderer? = null
    override val isValid: Boolean get() = !disposed

    override fun dispose() {
      if (disposed) return
      listeners.forEach { it.beforeRemoved(this) }
      disposed = true
      highlighters.remove(this)
    }
  }

  override val allHighlighters: Array<RangeHighlighter> get() = highlighters.toTypedArray()

  override fun addMarkupModelListener(parentDisposable: Disposable, listener: MarkupModelListener) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  /**
   * This stub ignores layer, targetArea and isPersistent, while the platform keeps them on the
   * highlighter.
   */
  override fun addRangeHighlighterAndChangeAttributes(attributesKey: TextAttributesKey?, startOffset: Int, endOffset: Int, layer: Int,
                                                      targetArea: HighlighterTargetArea, isPersistent: Boolean,
                                                      changeAttributesAction: Consumer<in RangeHighlighterEx>?): RangeHighlighterEx {
    val highlighter = Highlighter(startOffset, endOffset, attributesKey)
    changeAttributesAction?.accept(highlighter)
    highlighters.add(highlighter)
    listeners.forEach { it.afterAdded(highlighter) }
    return highlighter
  }

  companion object {
    private val KEY = Key<DocumentMarkupModel>("DocumentMarkupModel")

    @JvmStatic fun forDocument(document: Document, project: Project?, create: Boolean): com.intellij.openapi.editor.markup.MarkupModel? =
      document.getUserData(KEY) ?: if (!create) null else DocumentMarkupModel().also { document.putUserData(KEY, it) }
  }
}

/** Makes fonts of a family, with the sub-families for regular and bold. */
object FontFamilyService {
  /**
   * The sub-family names are ignored here, and the font comes only from the family name and style.
   */
  @JvmStatic fun getFont(family: String, regularSubFamily: String?, boldSubFamily: String?, style: Int, size: Float): java.awt.Font =
    java.awt.Font(family, style, 1).deriveFont(size)
}
