/*
 * Wraps a connection model and a client session so that invoking the object connects that session
 * through ConnectionService, using the current ConnectionSource.
 */
package com.jetbrains.thinclient.connection

import com.jetbrains.codeWithMe.model.CodeWithMeConnectionExtModel
import kotlinx.coroutines.CoroutineScope

private class ConnectionSetup(private val model: CodeWithMeConnectionExtModel, private val session: ClientSession2) {
  suspend operator fun invoke(scope: CoroutineScope) {
    ConnectionService.connectSession(ConnectionSource.current, model, session)
  }
}
