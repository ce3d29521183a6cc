/*
 * Internal tool window widgets that show text in a read-only scrolled area. Text arrives through
 * showText, which replaces the whole text, or by appending to the area. Refreshes come from a
 * source's values, a toolbar refresh action, or a Swing timer that stops when the widget's
 * lifetime ends.
 */
package com.jetbrains.rd.platform.internal.widgets

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.ISource
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.SwingUtilities
import javax.swing.Timer

/** A widget that shows text in a read-only area, with a refresh action when it can refresh. */
open class InternalStatusWidget(lifetime: Lifetime, private val refresh: (() -> Unit)? = null) : InternalWidget(lifetime) {
  protected val textArea = JTextArea().apply { isEditable = false }

  override fun build(): JComponent = JScrollPane(textArea)

  /**
   * Hands the update to the Swing event thread through invokeLater, so callers off that thread do
   * not touch the text area directly.
   */
  fun showText(text: String) = SwingUtilities.invokeLater { textArea.text = text }

  /** Runs [action] every [interval] milliseconds while the widget lives. */
  protected fun repeat(interval: Long, action: () -> Unit) {
    // The interval is narrowed to Int milliseconds, and the timer keeps firing on the event thread
    // until the lifetime terminates.
    val timer = Timer(interval.toInt()) { action() }.apply { isRepeats = true; start() }
    lifetime.onTermination { timer.stop() }
  }

  /**
   * With no refresh callback the list is empty, so no refresh button shows.
   */
  override fun toolbarActions(): List<AnAction> = listOfNotNull(refresh?.let {
    object : AnAction(AllIcons.Actions.Refresh) {
      override fun actionPerformed(e: AnActionEvent) = it()
    }
  })

  companion object {
    fun createStatusTab(lifetime: Lifetime, source: ISource<String>, requestStatus: ISignal<Unit>): InternalWidget =
      InternalStatusWidget(lifetime) { requestStatus.fire(Unit) }.apply {
        source.advise(lifetime) { showText(it) }
        // Fires once, after advising, so the first status reaches a widget that is already
        // listening.
        requestStatus.fire(Unit)
      }

    fun createAutoStatusTab(lifetime: Lifetime, interval: Long, getStatus: () -> String): InternalWidget =
      InternalStatusWidget(lifetime).apply {
        showText(getStatus())
        repeat(interval) { showText(getStatus()) }
      }
  }
}

/** Shows a dump, taken again on request or, with [autoRefresh], every second. */
internal class InternalWidgetBuilderCompanionCreateDumpTab1Widget(lifetime: Lifetime, val project: Project, autoRefresh: Boolean, dump: () -> String)
  : InternalStatusWidget(lifetime) {
  private val takeDump = { showText(dump()) }

  init {
    takeDump()
    // The first dump is taken in init, before any timer tick, and the refresh button works whether
    // autoRefresh is on or off.
    if (autoRefresh) repeat(1000, takeDump)
  }

  override fun toolbarActions(): List<AnAction> = listOf(object : AnAction(AllIcons.Actions.Refresh) {
    override fun actionPerformed(e: AnActionEvent) = takeDump()
  })
}

/** Logs each value of the source, converted, one per line. */
internal class InternalWidgetBuilderCompanionCreateLogTab1Widget(source: ISource<*>, lifetime: Lifetime, val project: Project, convert: (Any) -> Any)
  : InternalStatusWidget(lifetime) {
  init {
    // Null values are skipped, and each value is converted on the event thread when it is
    // appended.
    source.advise(lifetime) { value -> if (value != null) SwingUtilities.invokeLater { textArea.append("${convert(value)}\n") } }
  }
}
