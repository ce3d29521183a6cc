// Stand-in for the host platform: com.intellij.openapi.util.registry.Registry.
package com.intellij.openapi.util.registry

import java.util.MissingResourceException

/** The host's tuning keys; the stand-in reads them from the system properties of the same name. */
object Registry {
  @JvmStatic fun intValue(key: String): Int =
    System.getProperty(key)?.toInt() ?: throw MissingResourceException("registry key $key is not set", Registry::class.java.name, key)

  /** The key's value, or [defaultValue] when it is not set, kept between [minValue] and [maxValue]. */
  @JvmStatic fun intValue(key: String, defaultValue: Int, minValue: Int, maxValue: Int): Int =
    (System.getProperty(key)?.toIntOrNull() ?: defaultValue).coerceIn(minValue, maxValue)
}
