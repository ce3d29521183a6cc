// Stand-in for the host platform: com.intellij.ide.plugins (plugins that load and unload while the host runs).
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId

interface IdeaPluginDescriptor {
  fun getPluginId(): PluginId
}

/** Hears plugins load and unload; the stand-in loads none while it runs. */
interface DynamicPluginListener {
  fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) {}
  fun pluginUnloaded(pluginDescriptor: IdeaPluginDescriptor, isUpdate: Boolean) {}
}
