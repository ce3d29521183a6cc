// Stand-in for the host platform: com.intellij.openapi.extensions.
package com.intellij.openapi.extensions

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.ConcurrentHashMap

/** An extension point: its extensions are the classes registered under its name in plugin.xml. */
class ExtensionPointName<T : Any>(val name: String) {
  @get:JvmName("extensionListProperty")
  val extensionList: List<T>
    @Suppress("UNCHECKED_CAST")
    get() = instances.getOrPut(name) {
      require(name.isNotEmpty()) { "an extension point needs a name" }
      PluginXml.extensions(name).map { PluginXml.instantiate(PluginXml.loadClass(it.getAttribute("implementation"))) as Any }
    } as List<T>

  val extensions: List<T> get() = extensionList
  fun getExtensionList(): List<T> = extensionList

  fun forEachExtensionSafe(consumer: (T) -> Unit) {
    for (extension in extensionList) {
      // This stub also logs ProcessCanceledException, which the platform rethrows.
      try {
        consumer(extension)
      }
      catch (e: Exception) {
        Logger.getInstance(ExtensionPointName::class.java).error(e)
      }
    }
  }

  /**
   * A throwing processor stops here, while the platform logs it and goes on.
   */
  fun <R : Any> computeSafeIfAny(processor: (T) -> R?): R? = extensionList.firstNotNullOfOrNull(processor)

  companion object {
    private val instances = ConcurrentHashMap<String, List<Any>>()

    @JvmStatic fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
  }
}

/** A plugin's id. */
data class PluginId(val idString: String)
