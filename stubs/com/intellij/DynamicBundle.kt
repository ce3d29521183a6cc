// Stand-in for the host platform: com.intellij (message bundles).
package com.intellij

import java.text.MessageFormat
import com.intellij.openapi.diagnostic.Logger
import java.util.Properties
import java.util.function.Supplier

/** Messages from the properties file at [path] (dots for slashes) on the class path, formatted with their parameters. */
open class DynamicBundle(private val path: String) {
  private val messages: Properties by lazy {
    Properties().also { props ->
      javaClass.classLoader.getResourceAsStream(path.replace('.', '/') + ".properties")?.use { props.load(it.reader(Charsets.UTF_8)) }
    }
  }

  /** The message under [key]; a key the bundle lacks is logged and stands for its message. */
  fun getMessage(key: String, vararg params: Any?): String {
    val pattern = messages.getProperty(key) ?: key.also { Logger.getInstance(DynamicBundle::class.java).warn("no message '$key' in $path") }
    return if (params.isEmpty()) pattern else MessageFormat.format(pattern, *params)
  }

  fun getLazyMessage(key: String, vararg params: Any?): Supplier<String> = Supplier { getMessage(key, *params) }
}
