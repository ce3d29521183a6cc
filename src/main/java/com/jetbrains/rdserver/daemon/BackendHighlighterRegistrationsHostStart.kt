/*
 * Startup action whose only step is binding the host to its model through bindWithModel.
 */
package com.jetbrains.rdserver.daemon

import kotlinx.coroutines.CoroutineScope

private class BackendHighlighterRegistrationsHostStart(private val host: BackendHighlighterRegistrationsHost) {
  suspend operator fun invoke(scope: CoroutineScope) {
    host.bindWithModel()
  }
}
