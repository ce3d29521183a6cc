// Stand-in for the host platform: com.intellij.openapi.options.
package com.intellij.openapi.options

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import javax.swing.JComponent

/** A settings page. */
interface Configurable {
  fun getDisplayName(): String
  fun createComponent(): JComponent?
  fun isModified(): Boolean
  fun apply()
  fun reset() {}
  fun disposeUIResources() {}

  /** A page that lays out its own margins. */
  interface NoMargin

  /** A page that scrolls its own content. */
  interface NoScroll

  /** A page whose level (application or project) depends on the page. */
  interface VariableProjectAppLevel {
    fun isProjectLevel(): Boolean
  }

  /** What a page's top component can ask of the settings editor. */
  interface TopComponentController {
    fun setLeftComponent(component: java.awt.Component?)
    fun showProgress(start: Boolean)
    fun showProject(hasProject: Boolean)
  }

  /** A page with a component above its content. */
  interface TopComponentProvider {
    fun isAvailable(): Boolean = true
    fun getCenterComponent(controller: TopComponentController): java.awt.Component
  }
}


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
