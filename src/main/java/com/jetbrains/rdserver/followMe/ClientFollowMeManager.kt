package com.jetbrains.rdserver.followMe

import com.intellij.openapi.client.ClientProjectSession
import java.util.concurrent.CopyOnWriteArrayList

/** Who follows a client in a project, and whether the host follows it. */
class ClientFollowMeManager {
  @Volatile var isFollowedByHost: Boolean = false
  val followerSessions: MutableList<ClientProjectSession> = CopyOnWriteArrayList()
}
