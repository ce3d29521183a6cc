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

  private val values = java.util.concurrent.ConcurrentHashMap<String, RegistryValue>()

  /** The key's value, which tells its listeners when it is set. */
  @JvmStatic fun get(key: String): RegistryValue = values.getOrPut(key) { RegistryValue(key) }

  @JvmStatic fun `is`(key: String): Boolean = `is`(key, false)

  @JvmStatic fun `is`(key: String, defaultValue: Boolean): Boolean = System.getProperty(key)?.toBoolean() ?: defaultValue
}

/** Hears a registry value change. */
interface RegistryValueListener {
  fun afterValueChanged(value: RegistryValue) {}
}

/** A registry key's value: the system property of its name. */
class RegistryValue internal constructor(val key: String) {
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<RegistryValueListener>()

  fun asString(): String = System.getProperty(key) ?: ""

  fun setValue(value: String) {
    System.setProperty(key, value)
    listeners.forEach { it.afterValueChanged(this) }
  }

  fun addListener(listener: RegistryValueListener, parentDisposable: com.intellij.openapi.Disposable) {
    listeners.add(listener)
    com.intellij.openapi.util.Disposer.register(parentDisposable) { listeners.remove(listener) }
  }
}
