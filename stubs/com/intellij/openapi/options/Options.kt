// Stand-in for the host platform: com.intellij.openapi.options.
package com.intellij.openapi.options

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import javax.swing.JComponent

/** A group of settings pages. */
class ConfigurableGroup(val displayName: String, val configurables: List<Configurable>)

/** Shows settings pages; the stand-in has no settings dialog of its own and logs what it is asked to show. */
open class ShowSettingsUtil {
  open fun showSettingsDialog(project: Project?, vararg groups: ConfigurableGroup) {
    Logger.getInstance(ShowSettingsUtil::class.java).info("settings: " + groups.joinToString { it.displayName })
  }

  open fun editConfigurable(project: Project?, configurable: Configurable): Boolean {
    Logger.getInstance(ShowSettingsUtil::class.java).info("settings page: " + configurable.getDisplayName())
    return false
  }

  companion object {
    private val instance = ShowSettingsUtil()
    @JvmStatic fun getInstance(): ShowSettingsUtil = instance
  }
}
