// Stand-in for the host platform: com.intellij.openapi.project.DefaultProjectFactory.
package com.intellij.openapi.project

open class DefaultProjectFactory {
  val defaultProject: Project get() = ProjectManager.getInstance().defaultProject

  companion object {
    private val instance = DefaultProjectFactory()
    @JvmStatic fun getInstance(): DefaultProjectFactory = instance
  }
}
