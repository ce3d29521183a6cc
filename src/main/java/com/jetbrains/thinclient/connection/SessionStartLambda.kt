/*
 * Wraps a session in a coroutine block that passes it to JsonVisitor.connector.connect.
 */
package com.jetbrains.thinclient.connection

import kotlinx.coroutines.CoroutineScope

/**
 * Building the lambda connects nothing; connect runs only when a scope invokes it.
 */
fun sessionStart(session: ConnectionSession): suspend CoroutineScope.() -> Unit = {
  JsonVisitor.connector.connect(session)
}
