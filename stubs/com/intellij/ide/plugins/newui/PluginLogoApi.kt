// Stand-in for the host platform: com.intellij.ide.plugins.newui (plugin logos); the stand-in's plugins have the default logo.
package com.intellij.ide.plugins.newui

import com.intellij.icons.AllIcons
import com.intellij.ide.plugins.IdeaPluginDescriptor
import javax.swing.Icon

object PluginLogoApi {
  @JvmStatic fun getIcon(descriptor: IdeaPluginDescriptor, width: Int, height: Int, logger: Any?): Icon = AllIcons.Plugins.PluginLogo
}
