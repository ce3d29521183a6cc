/*
 * Stores a suspending block with a CoroutineScope receiver and runs it on the scope passed when
 * invoked.
 */
package com.jetbrains.thinclient.connection

import kotlinx.coroutines.CoroutineScope

private class ScopedBlock(private val block: suspend CoroutineScope.() -> Unit) {
  suspend operator fun invoke(scope: CoroutineScope) = block(scope)
}
