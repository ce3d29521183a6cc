package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service

/** Projects the host's windows to clients; the welcome frame waits until a client can show it. */
@Service
class LuxHostService {
  @Volatile var isWelcomeFrameShowingPostponed: Boolean = false
    private set

  fun postponeWelcomeFrameShowing() {
    isWelcomeFrameShowingPostponed = true
  }

  companion object {
    fun getInstance(): LuxHostService = ApplicationManager.getApplication().getService(LuxHostService::class.java)
  }
}
