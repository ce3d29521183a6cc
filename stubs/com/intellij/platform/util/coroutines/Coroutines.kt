// Stand-in for the host platform: com.intellij.platform.util.coroutines.
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** Maps each element in a coroutine of its own; the results keep the order of the elements. */
suspend fun <T, R> Collection<T>.mapConcurrent(transform: suspend (T) -> R): List<R> = coroutineScope {
  map { async { transform(it) } }.awaitAll()
}
