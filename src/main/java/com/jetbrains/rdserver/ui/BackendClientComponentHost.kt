package com.jetbrains.rdserver.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import java.awt.Rectangle
import javax.swing.JComponent

/** Shows host components to clients: while a client acts on one, the component stands where the client shows it. */
@Service
class BackendClientComponentHost {
  /** Runs [action] with [component] placed on the client's screen at [bounds], if given. */
  fun withScreenBounds(component: JComponent, bounds: Rectangle?, action: () -> Unit) {
    val previous = component.getClientProperty(SCREEN_BOUNDS)
    component.putClientProperty(SCREEN_BOUNDS, bounds)
    try {
      action()
    }
    finally {
      component.putClientProperty(SCREEN_BOUNDS, previous)
    }
  }

  companion object {
    /** The client property with the component's bounds on the client's screen. */
    const val SCREEN_BOUNDS = "backend.client.screenBounds"

    fun getInstance(): BackendClientComponentHost = ApplicationManager.getApplication().getService(BackendClientComponentHost::class.java)

    /** Its flag getter gives the value that the ordinary path reads. */
    fun controlFlags(): IntArray? = null
  }
}
