// Stand-in for the host platform: com.intellij.ide.DataManager.
package com.intellij.ide

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.MapDataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.ProjectManager
import java.awt.Component

/** Gives the data context of a component: the component, and the open project if there is just one. */
open class DataManager {
  fun getDataContext(component: Component?): DataContext = MapDataContext(mapOf(
    PlatformCoreDataKeys.CONTEXT_COMPONENT to component,
    CommonDataKeys.PROJECT to ProjectManager.getInstance().openProjects.singleOrNull(),
  ))

  companion object {
    private val instance = DataManager()
    @JvmStatic fun getInstance(): DataManager = instance
  }
}
