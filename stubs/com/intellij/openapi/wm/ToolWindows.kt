// Stand-in for the host platform: com.intellij.openapi.wm (tool window factories and the plain manager).
package com.intellij.openapi.wm

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.project.Project
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerImpl
import javax.swing.JComponent

/** Fills a tool window registered in plugin.xml when the host first creates it. */
interface ToolWindowFactory {
  fun isApplicable(project: Project): Boolean = true
  fun shouldBeAvailable(project: Project): Boolean = true
  fun init(toolWindow: ToolWindow) {}
  suspend fun manage(toolWindow: ToolWindow, toolWindowManager: ToolWindowManager) {}
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
}

/** Where a tool window docks. */
class ToolWindowAnchor private constructor(private val name: String) {
  override fun toString(): String = name

  companion object {
    @JvmField val TOP = ToolWindowAnchor("top")
    @JvmField val LEFT = ToolWindowAnchor("left")
    @JvmField val BOTTOM = ToolWindowAnchor("bottom")
    @JvmField val RIGHT = ToolWindowAnchor("right")
  }
}

enum class ToolWindowType { DOCKED, FLOATING, SLIDING, WINDOWED }

enum class ToolWindowContentUiType { TABBED, COMBO }

/** The tool windows registered in plugin.xml, each created and filled by its factory on first request. */
open class ToolWindowManagerImpl(private val project: Project) : ToolWindowManager() {
  private val toolWindows = HashMap<String, ToolWindow?>()
  private var activeId: String? = null

  override fun getToolWindow(id: String?): ToolWindow? = synchronized(toolWindows) {
    toolWindows.getOrPut(id ?: return null) {
      val registered = PluginXml.extensions("com.intellij.toolWindow").firstOrNull { it.getAttribute("id") == id } ?: return null
      val factory = PluginXml.instantiate(PluginXml.loadClass(registered.getAttribute("factoryClass"))) as ToolWindowFactory
      // Content is filled when the window is first requested, and init and shouldBeAvailable are
      // never called; the platform calls init at registration and fills content lazily.
      if (!factory.isApplicable(project)) null else ToolWindowImpl(id).also { factory.createToolWindowContent(project, it) }
    }
  }

  override fun getActiveToolWindowId(): String? = activeId

  private inner class ToolWindowImpl(private val id: String) : ToolWindow {
    private val contentManager = ContentManagerImpl()
    private var visible = false

    override fun getId(): String = id
    override fun getComponent(): JComponent = contentManager.component
    override fun getContentManager(): ContentManager = contentManager
    override fun isVisible(): Boolean = visible

    override fun show(runnable: Runnable?) {
      visible = true
      runnable?.run()
    }

    /**
     * This only records the id and shows the window; the platform's activate also moves focus into
     * it.
     */
    override fun activate(runnable: Runnable?) {
      activeId = id
      show(runnable)
    }

    override fun hide(runnable: Runnable?) {
      visible = false
      if (activeId == id) activeId = null
      runnable?.run()
    }
  }
}
