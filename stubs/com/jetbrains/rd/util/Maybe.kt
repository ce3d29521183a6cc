// Stand-in for the rd framework: com.jetbrains.rd.util.
package com.jetbrains.rd.util

/** A value or none. */
sealed class Maybe<out T> {
  object None : Maybe<Nothing>()
  data class Just<out T>(val value: T) : Maybe<T>()

  val hasValue: Boolean get() = this is Just
  val asNullable: T? get() = (this as? Just)?.value
}

/** Adds [value] to the list while [lifetime] lives. */
fun <T> MutableCollection<T>.addUnique(lifetime: com.jetbrains.rd.util.lifetime.Lifetime, value: T) {
  require(value !in this) { "$value is in the collection already" }
  add(value)
  lifetime.onTermination { remove(value) }
}

/** Puts [value] under [key] while [lifetime] lives. */
fun <K, V> MutableMap<K, V>.addUnique(lifetime: com.jetbrains.rd.util.lifetime.Lifetime, key: K, value: V) {
  require(key !in this) { "$key is in the map already" }
  put(key, value)
  lifetime.onTermination { remove(key) }
}

/** Puts [value] under [key] while [lifetime] lives, replacing what was there. */
fun <K, V> MutableMap<K, V>.put(lifetime: com.jetbrains.rd.util.lifetime.Lifetime, key: K, value: V) {
  put(key, value)
  lifetime.onTermination { remove(key, value) }
}
