/*
 * Runs the backend side of the distributed test bridge: syncing protocol events goes to every
 * remote client session in the application, where each session's test host does its own sync.
 */
package com.jetbrains.rdserver.distributedTests

import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.remoteDev.tests.DistributedTestBridge
import com.intellij.util.application
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class BackendDistributedTestBridge : DistributedTestBridge {
  override suspend fun syncProtocolEvents() {
    // Only sessions of kind REMOTE are visited, so local sessions are left untouched.
    ClientSessionsUtil.forEachSessionSuspending(application, ClientKind.REMOTE) { session ->
      BackendDistributedTestHost.getInstance(session).syncProtocolEvents()
    }
  }
}
