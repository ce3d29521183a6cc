package com.jetbrains.rdserver.portForwarding.persist

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import java.util.concurrent.CopyOnWriteArrayList

/** The ports that a project forwards for every client, kept while the project is open. */
@Service(Service.Level.PROJECT)
class PerProjectPortForwardingPersistentService {
  val persistedPorts: MutableList<ForwardedPort> = CopyOnWriteArrayList()

  fun deletePersistedPort(port: ForwardedPort) {
    persistedPorts.remove(port)
  }

  companion object {
    fun getInstance(project: Project): PerProjectPortForwardingPersistentService =
      project.getService(PerProjectPortForwardingPersistentService::class.java)
  }
}
