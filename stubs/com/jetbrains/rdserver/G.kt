// Stand-in for the licence seat service that the host obfuscates (G.x): like every licence check here, it refuses.
package com.jetbrains.rdserver

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.reactive.Signal

/** Holds the host's obfuscated services, which keep their hidden names. */
object G {
  /**
   * The seats the host's licence leaves for guests in a project: [G_3] tells each change and [G_4] whether they are used up.
   * The licence server can't be reached from here and, like every licence check, refuses, so no seat is ever free.
   */
  @Service(Service.Level.PROJECT)
  class x(private val project: Project) {
    private val changes = Signal<Unit>()

    fun G_3(): Signal<Unit> = changes

    fun G_4(): Boolean = true
  }
}
