// Stand-in for the thin-client host: com.jetbrains.rdclient.connection.ClientSessionListener.
package com.jetbrains.rdclient.connection

import com.intellij.openapi.client.ClientAppSession
import com.intellij.util.messages.Topic
import com.jetbrains.rd.util.lifetime.Lifetime

/** Hears the client's sessions with hosts start; the session ends with [lifetime]. */
interface ClientSessionListener {
  fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession)

  companion object {
    @JvmField val TOPIC: Topic<ClientSessionListener> = Topic("client sessions", ClientSessionListener::class.java)
  }
}
