/*
 * Stores a project, an auto-refresh flag and a dump-text supplier, and on each invoke builds an
 * InternalWidgetBuilderCompanionCreateDumpTab1Widget tied to the given lifetime.
 */
package com.jetbrains.rd.platform.internal.widgets

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime

internal class InternalWidgetBuilderCompanionCreateDumpTab1 : (Lifetime) -> InternalWidget {
  constructor(project: Project, autoRefresh: Boolean, dump: Function0<String>) {
    this.project = project;
    this.autoRefresh = autoRefresh;
    this.dump = dump;
  }

  override operator fun invoke(lifetime: Lifetime): InternalWidget {
    // Every call constructs a new widget, and all of them receive the same three captured values.
    return InternalWidgetBuilderCompanionCreateDumpTab1Widget(lifetime, project, autoRefresh, dump)
  }

  private val project: Project;

  private val autoRefresh: Boolean;

  private val dump: Function0<String>;
}
