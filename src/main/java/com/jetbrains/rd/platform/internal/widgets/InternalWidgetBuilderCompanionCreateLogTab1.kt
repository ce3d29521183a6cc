/*
 * Stores a project, an event source and a converter, and on each invoke builds an
 * InternalWidgetBuilderCompanionCreateLogTab1Widget bound to the given lifetime.
 */
package com.jetbrains.rd.platform.internal.widgets

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISource

internal class InternalWidgetBuilderCompanionCreateLogTab1 : (Lifetime) -> InternalWidget {
  constructor(project: Project, source: ISource<*>, convert: Function1<Any, Any>) {
    this.project = project;
    this.source = source;
    this.convert = convert;
  }

  override operator fun invoke(lifetime: Lifetime): InternalWidget {
    // Source comes first here and lifetime second, unlike the constructor's order, so this call
    // must follow the widget constructor's parameter order.
    return InternalWidgetBuilderCompanionCreateLogTab1Widget(source, lifetime, project, convert)
  }

  private val project: Project;

  private val source: ISource<*>;

  private val convert: Function1<Any, Any>;
}
