// Stand-in for the host platform: com.intellij.codeInsight.hint.
package com.intellij.codeInsight.hint

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.ui.HintHint
import com.intellij.ui.LightweightHint
import java.awt.Color
import java.awt.Point
import javax.swing.JLabel
import javax.swing.Timer

abstract class HintManager {
  /** Hides every hint shown. */
  abstract fun hideAllHints()

  companion object {
    @JvmStatic fun getInstance(): HintManager = HintManagerImpl.getInstanceImpl()

    const val ABOVE: Short = 1
    const val UNDER: Short = 2
    const val LEFT: Short = 3
    const val RIGHT: Short = 4

    const val HIDE_BY_ESCAPE = 0x01
    const val HIDE_BY_ANY_KEY = 0x02
    const val HIDE_BY_LOOKUP_ITEM_CHANGE = 0x04
    const val HIDE_BY_TEXT_CHANGE = 0x08
    const val HIDE_BY_OTHER_HINT = 0x10
    const val HIDE_BY_SCROLLING = 0x20
    const val HIDE_IF_OUT_OF_EDITOR = 0x40
    const val UPDATE_BY_SCROLLING = 0x80
    const val HIDE_BY_MOUSEOVER = 0x100
    const val DONT_CONSUME_ESCAPE = 0x200
    const val HIDE_BY_CARET_MOVE = 0x400
  }
}

/** Shows hints in editors: at a point, with flags, for a time. */
class HintManagerImpl : HintManager() {
  class Shown(val hint: LightweightHint, val editor: Editor, val point: Point, val flags: Int, val timeout: Int, val hintHint: HintHint)

  /** The hints shown, newest last. */
  val shown: MutableList<Shown> = java.util.concurrent.CopyOnWriteArrayList()

  override fun hideAllHints() {
    shown.forEach { it.hint.hide() }
    shown.clear()
  }

  fun showEditorHint(hint: LightweightHint, editor: Editor, point: Point, flags: Int, timeout: Int, reviveOnEditorChange: Boolean, hintHint: HintHint) {
    shown.add(Shown(hint, editor, point, flags, timeout, hintHint))
    hint.show(point)
    editor.project?.messageBus?.syncPublisher(EditorHintListener.TOPIC)?.hintShown(editor, hint, flags, hintHint)
    if (timeout > 0) Timer(timeout) { hint.hide() }.apply { isRepeats = false }.start()
  }

  companion object {
    private val instance = HintManagerImpl()

    @JvmStatic fun getInstanceImpl(): HintManagerImpl = instance

    private const val LINE_HEIGHT = 16
    private const val COLUMN_WIDTH = 8

    /** Where a hint goes for a position in the editor: above the line, below it, or beside it. */
    @JvmStatic fun getHintPosition(hint: LightweightHint, editor: Editor, position: LogicalPosition, constraint: Short): Point {
      val x = position.column * COLUMN_WIDTH
      val y = position.line * LINE_HEIGHT
      val size = hint.component.preferredSize
      return when (constraint) {
        ABOVE -> Point(x, y - size.height)
        UNDER -> Point(x, y + LINE_HEIGHT)
        LEFT -> Point(x - size.width, y)
        else -> Point(x + COLUMN_WIDTH, y)
      }
    }

    @JvmStatic fun createHintHint(editor: Editor, point: Point, hint: LightweightHint, constraint: Short): HintHint = HintHint(point)
  }
}

object HintUtil {
  /** The label that a hint shows its text in. */
  open class HintLabel : JLabel()

  @JvmStatic fun getInformationColor(): Color = Color(0xF7F7F7)
  @JvmStatic fun getHintBorderColor(): Color = Color(0xC9C9C9)
}

/** Hears an editor hint being shown. */
interface EditorHintListener {
  fun hintShown(editor: Editor, hint: LightweightHint, flags: Int, hintInfo: HintHint)

  companion object {
    @JvmField val TOPIC = com.intellij.util.messages.Topic(EditorHintListener::class.java)
  }
}

/** A client's hints: where each goes, and showing it in the client's editor. */
@com.intellij.openapi.components.Service
class ClientHintManager {
  val shown: MutableList<HintManagerImpl.Shown> = java.util.concurrent.CopyOnWriteArrayList()

  /** Where a hint goes for the caret of [editor]. */
  fun getHintPosition(hint: LightweightHint, editor: Editor, constraint: Short): Point =
    HintManagerImpl.getHintPosition(hint, editor, editor.caretModel.logicalPosition, constraint)

  fun showEditorHint(hint: LightweightHint, editor: Editor, hintHint: HintHint, point: Point, flags: Int, timeout: Int,
                     reviveOnEditorChange: Boolean, onHidden: Runnable?) {
    shown.add(HintManagerImpl.Shown(hint, editor, point, flags, timeout, hintHint))
    hint.show(point)
  }
}
