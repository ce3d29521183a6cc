// Stand-in for the host platform: com.intellij.openapi.wm (status bars, their widgets, and the window manager).
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

/** A widget of a status bar: it shows [text]. */
interface StatusBarWidget {
  val id: String
  val text: String
}

/** Makes the widget of a status bar while it is available; registered as com.intellij.statusBarWidgetFactory. */
interface StatusBarWidgetFactory {
  val id: String
  fun isAvailable(project: Project): Boolean
  fun createWidget(project: Project): StatusBarWidget
}

/** The status bar of a project's frame: its widgets by id. */
class StatusBar {
  val widgets: MutableMap<String, StatusBarWidget> = ConcurrentHashMap()
}

/** The frames of the open projects; the stand-in gives each project a status bar of its own. */
open class WindowManager {
  private val statusBars = ConcurrentHashMap<Project, StatusBar>()

  fun getStatusBar(project: Project): StatusBar? = if (project.isDisposed) null else statusBars.getOrPut(project) { StatusBar() }

  companion object {
    private val instance = WindowManager()
    @JvmStatic fun getInstance(): WindowManager = instance
  }
}
