package com.jetbrains.rd.platform.internal.widgets

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.ISource
import javax.swing.Icon

/** Builds a widget of the internal tool window, listed under its category and title. */
class InternalWidgetBuilder(val category: String, val title: String, val icon: Icon?, private val builder: (Lifetime) -> InternalWidget) {
  fun build(lifetime: Lifetime): InternalWidget = builder(lifetime)

  companion object {
    /** A widget that shows each status the source gives, and asks for a new one on request. */
    fun createStatusTab(category: String, title: String, icon: Icon?, source: ISource<String>, requestStatus: ISignal<Unit>) =
      InternalWidgetBuilder(category, title, icon, InternalWidgetBuilderCompanionCreateStatusTab1(source, requestStatus))

    /** A widget that shows the status every [interval] milliseconds. */
    fun createAutoStatusTab(category: String, title: String, icon: Icon?, interval: Long, getStatus: () -> String) =
      InternalWidgetBuilder(category, title, icon, InternalWidgetBuilderCompanionCreateAutoStatusTab1(interval, getStatus))

    /** A widget that shows a dump, taken again on request or, with [autoRefresh], every second. */
    fun createDumpTab(category: String, title: String, icon: Icon?, project: Project, autoRefresh: Boolean, dump: () -> String) =
      InternalWidgetBuilder(category, title, icon, InternalWidgetBuilderCompanionCreateDumpTab1(project, autoRefresh, dump))

    /** A widget that logs each value of the source, converted. */
    fun createLogTab(category: String, title: String, icon: Icon?, project: Project, source: ISource<*>, convert: (Any) -> Any) =
      InternalWidgetBuilder(category, title, icon, InternalWidgetBuilderCompanionCreateLogTab1(project, source, convert))
  }
}
