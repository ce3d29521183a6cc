// Stand-in for the host platform: com.intellij.util.containers.ContainerUtil.
package com.intellij.util.containers

object ContainerUtil {
  /** The first element that the condition holds for, or null. */
  @JvmStatic fun <T> find(iterable: Iterable<T>, condition: java.util.function.Predicate<in T>): T? = iterable.firstOrNull { condition.test(it) }

  @JvmStatic fun <T> filter(array: Array<T>, condition: java.util.function.Predicate<in T>): List<T> = array.filter { condition.test(it) }
  @JvmStatic fun <T, R> map(iterable: Iterable<T>, mapper: java.util.function.Function<in T, out R>): List<R> = iterable.map { mapper.apply(it) }
}

/** A map from each key to a list of values; [createSet] makes one whose collections hold each value once. */
class MultiMap<K, V>(private val newCollection: () -> MutableCollection<V> = { ArrayList() }) {
  private val map = LinkedHashMap<K, MutableCollection<V>>()

  val isEmpty: Boolean get() = map.isEmpty()

  fun putValue(key: K, value: V) { map.getOrPut(key, newCollection).add(value) }
  fun putValues(key: K, values: Collection<V>) { if (values.isNotEmpty()) map.getOrPut(key, newCollection).addAll(values) }
  fun putAllValues(other: MultiMap<out K, out V>) { for ((k, v) in other.map) putValues(k, v) }
  fun entrySet(): Set<Map.Entry<K, Collection<V>>> = map.entries
  operator fun get(key: K): Collection<V> = map[key].orEmpty()
  fun remove(key: K, value: V): Boolean = map[key]?.remove(value) ?: false
  fun clear() = map.clear()

  companion object {
    @JvmStatic fun <K, V> createSet(): MultiMap<K, V> = MultiMap { LinkedHashSet() }
  }
}

fun <T> java.util.Optional<T>.orNull(): T? = orElse(null)
