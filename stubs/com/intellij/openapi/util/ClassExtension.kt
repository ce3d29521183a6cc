// Stand-in for the host platform: com.intellij.openapi.util.ClassExtension.
package com.intellij.openapi.util

import com.intellij.ide.plugins.PluginXml

/** The extensions of [epName] keyed by class (attribute forClass); a class without one takes its nearest superclass's. */
open class ClassExtension<T>(private val epName: String) {
  @Suppress("UNCHECKED_CAST")
  fun forClass(clazz: Class<*>): T? {
    val registered = PluginXml.extensions(epName)
    return generateSequence(clazz) { it.superclass }
      .firstNotNullOfOrNull { cls -> registered.firstOrNull { it.getAttribute("forClass") == cls.name } }
      ?.let { PluginXml.instantiate(PluginXml.loadClass(it.getAttribute("implementationClass"))) as T }
  }
}
