// Stand-in for the host platform: com.intellij.openapi.startup.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

/** Runs once a project is open; registered as com.intellij.postStartupActivity. */
interface ProjectActivity {
  suspend fun execute(project: Project)
}
