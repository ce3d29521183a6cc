// Stand-in for the host platform: com.intellij.openapi.application (read actions with constraints).
package com.intellij.openapi.application

import com.intellij.openapi.project.Project

/** What must hold while a read action runs; the stand-in's files have no parsed form that lags their documents, so it holds. */
class ReadConstraint private constructor() {
  companion object {
    fun withDocumentsCommitted(project: Project): ReadConstraint = ReadConstraint()
  }
}

/** Runs [action] where [constraints] hold. */
suspend fun <T> constrainedReadAction(vararg constraints: ReadConstraint, action: () -> T): T = action()
