// Stand-in for the host platform: com.intellij.ide.plugins (plugins that load and unload while the host runs).
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId

interface IdeaPluginDescriptor {
  fun getPluginId(): PluginId
  fun getProductCode(): String?
  fun isEnabled(): Boolean
}

object PluginManager {
  @JvmStatic fun getPlugins(): Array<IdeaPluginDescriptor> = PluginManagerCore.getPlugins()
}

/** The plugins the host loaded: those whose descriptors are on the class path, all loaded at start. */
object PluginManagerCore {
  @JvmStatic fun arePluginsInitialized(): Boolean = true
  @JvmStatic fun getPlugins(): Array<IdeaPluginDescriptor> = PluginXml.descriptors().toTypedArray()
  fun getEnabledPluginRawList(): java.util.concurrent.CompletableFuture<List<IdeaPluginDescriptor>> =
    java.util.concurrent.CompletableFuture.completedFuture(PluginXml.descriptors())
}

/** Hears plugins load and unload; the stand-in loads none while it runs. */
interface DynamicPluginListener {
  fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) {}
  fun pluginUnloaded(pluginDescriptor: IdeaPluginDescriptor, isUpdate: Boolean) {}

  companion object {
    @JvmField val TOPIC = com.intellij.util.messages.Topic(DynamicPluginListener::class.java)
  }
}
