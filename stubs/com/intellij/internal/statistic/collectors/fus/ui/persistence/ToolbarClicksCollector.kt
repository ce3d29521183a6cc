// Stand-in for the host platform: com.intellij.internal.statistic.collectors.fus.ui.persistence.ToolbarClicksCollector.
package com.intellij.internal.statistic.collectors.fus.ui.persistence

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import java.awt.event.InputEvent

/** Counts the clicks on toolbar actions for the usage statistics; the stand-in keeps the counts by action class. */
object ToolbarClicksCollector {
  val clicks: MutableMap<String, Int> = java.util.concurrent.ConcurrentHashMap()

  @JvmStatic fun record(action: AnAction, place: String, event: InputEvent, dataContext: DataContext) {
    clicks.merge(action.javaClass.name, 1, Int::plus)
  }
}
