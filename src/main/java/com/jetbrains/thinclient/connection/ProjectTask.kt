/*
 * Presents a project as a background task whose message ends with the project name and which does
 * nothing after termination.
 */
package com.jetbrains.thinclient.connection

import com.intellij.openapi.project.Project
import com.jetbrains.thinclient.connection.termination.BackgroundTask

class ProjectTask internal constructor(private val project: Project) : BackgroundTask {
  /**
   * The name is read on each access, not stored at construction.
   */
  override val message: String get() = "${messagePrefix}${project.name}"
  override suspend fun runAfterTermination() {}
  private companion object {
    private const val messagePrefix = ""
  }
}
