// Stand-in for the host platform: com.intellij.ide.actions.
package com.intellij.ide.actions

import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.project.Project

object ShowSettingsUtilImpl {
  /** The groups of settings pages for [project]; the stand-in host has none. */
  @JvmStatic fun getConfigurableGroups(project: Project?, withIdeSettings: Boolean): Array<ConfigurableGroup> = emptyArray()
}
