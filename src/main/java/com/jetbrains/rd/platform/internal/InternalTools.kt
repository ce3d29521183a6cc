package com.jetbrains.rd.platform.internal

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.internal.widgets.InternalWidgetBuilder
import com.jetbrains.rd.util.reactive.Signal

/** The widgets of the internal tool window: those there are, and a signal for each one added later. */
class InternalTools {
  val tabBuilders: MutableList<InternalWidgetBuilder> = mutableListOf()
  val tabBuilderAdded = Signal<InternalWidgetBuilder>()

  companion object {
    fun getInstance(project: Project): InternalTools = project.service()
  }
}
