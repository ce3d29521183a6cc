// Stand-in for the host platform: com.intellij.ide.plugins (the Plugins settings page).
package com.intellij.ide.plugins

import com.intellij.openapi.options.Configurable
import javax.swing.JComponent
import javax.swing.JPanel

/** The Plugins page; the stand-in host installs no plugins, so the page is empty. */
class PluginManagerConfigurable : Configurable {
  override fun getDisplayName(): String = "Plugins"
  override fun createComponent(): JComponent = JPanel()
  override fun isModified(): Boolean = false
  override fun apply() {}
}
