// Stand-in for the host platform: com.intellij.util.containers.ContainerUtil.
package com.intellij.util.containers

object ContainerUtil {
  /** The first element that the condition holds for, or null. */
  @JvmStatic fun <T> find(iterable: Iterable<T>, condition: java.util.function.Predicate<in T>): T? = iterable.firstOrNull { condition.test(it) }

  @JvmStatic fun <T> filter(array: Array<T>, condition: java.util.function.Predicate<in T>): List<T> = array.filter { condition.test(it) }
  @JvmStatic fun <T, R> map(iterable: Iterable<T>, mapper: java.util.function.Function<in T, out R>): List<R> = iterable.map { mapper.apply(it) }
}
