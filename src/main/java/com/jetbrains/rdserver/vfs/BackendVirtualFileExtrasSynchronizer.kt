/*
 * Holds a file-level logger and a helper that launches flow collection in a given scope.
 */
package com.jetbrains.rdserver.vfs

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

private val logger: Logger = logger<BackendVirtualFileExtrasSynchronizer>()

private fun <T> Flow<T>.collectLatestIn(scope: CoroutineScope, action: suspend (T) -> Unit) {
  scope.launch {
    // collectLatest cancels an unfinished action whenever a newer value arrives.
    collectLatest(action)
  }
}
