// Stand-in for the host platform: the host's reading of the plugin descriptor, META-INF/plugin.xml.
package com.intellij.ide.plugins

import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

/** The plugin descriptors on the class path, as the host reads them: registrations by tag, and instances of the classes they name. */
object PluginXml {
  private val roots: List<Element> by lazy {
    PluginXml::class.java.classLoader.getResources("META-INF/plugin.xml").toList().map { url ->
      // Built whole, not on first read, so that threads may read it at once
      val factory = DocumentBuilderFactory.newInstance().apply { setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false) }
      url.openStream().use { factory.newDocumentBuilder().parse(it).documentElement }
    }.ifEmpty { error("META-INF/plugin.xml is not on the class path") }
  }

  private val childLists = java.util.concurrent.ConcurrentHashMap<Element, List<Element>>()

  /** The child elements of [parent], read once: the DOM is not safe to read from several threads. */
  fun children(parent: Element): List<Element> = childLists[parent] ?: synchronized(this) {
    childLists.getOrPut(parent) {
      val nodes = parent.childNodes
      (0 until nodes.length).mapNotNull { nodes.item(it) as? Element }
    }
  }

  /** A descriptor of each plugin: its id, and the code of its paid product, if any. */
  fun descriptors(): List<IdeaPluginDescriptor> = roots.map { root ->
    val id = com.intellij.openapi.extensions.PluginId(children(root).firstOrNull { it.tagName == "id" }?.textContent?.trim() ?: "")
    val code = children(root).firstOrNull { it.tagName == "product-descriptor" }?.getAttribute("code")
    object : IdeaPluginDescriptor {
      override fun getPluginId() = id
      override fun getProductCode() = code
      override fun isEnabled() = true
    }
  }

  /** Every element named [tag] directly under a top-level element named [group]. */
  fun elements(group: String, tag: String): List<Element> =
    roots.flatMap(::children).filter { it.tagName == group }.flatMap { g -> children(g).filter { it.tagName == tag } }

  /** The registrations of the extension point with the qualified [name], in `<extensions>` blocks. */
  fun extensions(name: String): List<Element> =
    roots.flatMap(::children).filter { it.tagName == "extensions" }.flatMap { block ->
      val ns = block.getAttribute("defaultExtensionNs")
      children(block).filter { (if (ns.isEmpty()) it.tagName else ns + "." + it.tagName) == name }
    }

  fun loadClass(name: String): Class<*> = Class.forName(name, false, PluginXml::class.java.classLoader)

  /** Creates [cls] with the constructor whose parameters [args] can fill, by type. */
  fun <T> instantiate(cls: Class<T>, vararg args: Any): T {
    @Suppress("UNCHECKED_CAST")
    cls.declaredFields.firstOrNull { it.name == "INSTANCE" && java.lang.reflect.Modifier.isStatic(it.modifiers) }?.let { return it.get(null) as T }
    for (ctor in cls.declaredConstructors.sortedByDescending { it.parameterCount }) {
      val values = ctor.parameterTypes.map { type -> args.firstOrNull { type.isInstance(it) } ?: return@map null }
      if (values.all { it != null }) {
        ctor.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return ctor.newInstance(*values.toTypedArray()) as T
      }
    }
    error("no constructor of ${cls.name} takes what the host offers")
  }
}
