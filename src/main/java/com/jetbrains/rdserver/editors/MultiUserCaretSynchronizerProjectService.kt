package com.jetbrains.rdserver.editors

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteProjectSession
import java.util.concurrent.CopyOnWriteArrayList

/** Shows the carets of a project's guests: it keeps each guest's session while the guest is there. */
@Service(Service.Level.PROJECT)
class MultiUserCaretSynchronizerProjectService {
  val guests: MutableList<RemoteProjectSession> = CopyOnWriteArrayList()

  fun handleGuest(lifetime: Lifetime, session: RemoteProjectSession) {
    guests.add(session)
    lifetime.onTermination { guests.remove(session) }
  }

  companion object {
    fun getInstance(project: Project): MultiUserCaretSynchronizerProjectService = project.getService(MultiUserCaretSynchronizerProjectService::class.java)
  }
}
