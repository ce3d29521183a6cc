// Stand-in for the host platform: com.intellij.remoteDev.tests, the bridge that distributed tests sync the protocol through.
package com.intellij.remoteDev.tests

interface DistributedTestBridge {
  /** Waits until the events sent over the protocol so far have been delivered. */
  suspend fun syncProtocolEvents()

  companion object {
    @JvmField val EP_NAME = com.intellij.openapi.extensions.ExtensionPointName<DistributedTestBridge>("com.intellij.distributedTestBridge")
  }
}
