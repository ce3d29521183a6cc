package com.jetbrains.gateway.wsl.connection

import com.intellij.execution.wsl.WSLDistribution
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

/** A WSL project connected to before. */
data class WslRecentConnection(val distribution: WSLDistribution, val projectPath: String)

/** The WSL projects connected to, most recent first. */
@Service(Service.Level.APP)
class WslRecentConnectionsManager {
  val recents: MutableList<WslRecentConnection> = java.util.concurrent.CopyOnWriteArrayList()

  companion object {
    fun getInstance(): WslRecentConnectionsManager = service()
  }
}
