// Stand-in for the host platform: com.intellij.util.containers.CollectionFactory.
package com.intellij.util.containers

object CollectionFactory {
  @JvmStatic fun <K, V> createSmallMemoryFootprintMap(): MutableMap<K, V> = HashMap()
}
