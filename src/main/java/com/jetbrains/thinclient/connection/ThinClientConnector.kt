/*
 * Runs connection setup on the IO dispatcher by handing the settings, transport lifetime and
 * optional progress window to ConnectWithContextBlock, and returns its nullable result.
 */
package com.jetbrains.thinclient.connection

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.b.N
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.comms.ConnectionProgressWindow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ThinClientConnector {

  private val log = Logger.getInstance(javaClass)

  suspend fun connect(
    transportLifetime: Lifetime,
    connectionSettings: ConnectionSettings,
    progressWindow: ConnectionProgressWindow?
  ): N? = withContext(Dispatchers.IO) {
    // The IO coroutine scope from withContext is passed as the block's receiver.
    ConnectWithContextBlock(
      connectionSettings,
      transportLifetime,
      progressWindow
    )(this)
  }
}
