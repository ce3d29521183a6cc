package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManagerImpl
import com.intellij.ui.content.ContentManagerImpl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteProjectSession
import org.w3c.dom.Element
import java.awt.BorderLayout
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JPanel

/** The contents of a client's tool window; disposing it removes them. */
class BackendContentManager(val toolWindow: BackendToolWindow) : ContentManagerImpl(), Disposable {
  override fun dispose() = contents.forEach { removeContent(it, true) }
}

/** The header of a client's tool window, over its contents. */
class BackendToolwindowHeaderDecorator(val toolWindow: BackendToolWindow) : JPanel(BorderLayout())

/**
 * The host's tool windows, and those each client shows: a client's tool window follows the state of its model, and
 * the client that activated one last has it active.
 */
class BackendServerToolWindowManager(private val project: Project) : ToolWindowManagerImpl(project) {
  private val clientToolWindows = ConcurrentHashMap<Pair<ClientId, String>, BeToolWindow>()
  private val activeIds = ConcurrentHashMap<ClientId, String>()

  /** Makes the tool window [id] for the client of [session], on the model the client shows it with, until [lifetime] ends. */
  fun createToolWindow(session: ClientProjectSession, id: String, model: BeToolWindow, lifetime: Lifetime,
                       factory: ToolWindowFactory? = factory(registration(id))): BackendToolWindow {
    val toolWindow = BackendToolWindow(id, session, model, factory, lifetime)
    clientToolWindows[session.clientId to id] = model
    lifetime.onTermination { clientToolWindows.remove(session.clientId to id) }
    toolWindow.init()
    return toolWindow
  }

  private fun registration(id: String?) = PluginXml.extensions("com.intellij.toolWindow").firstOrNull { it.getAttribute("id") == id }

  private fun factory(registration: Element?) = registration?.let { PluginXml.instantiate(PluginXml.loadClass(it.getAttribute("factoryClass"))) as ToolWindowFactory }

  private val guestToolWindows = ConcurrentHashMap<Pair<ClientId, String>, BackendToolWindow>()

  /**
   * The current client's tool window [id]: the host's own for its local user; a guest's own, made from the registered
   * factory the first time it is asked for, whose model goes to the guest's solution, until the guest's session ends.
   */
  override fun getToolWindow(id: String?): ToolWindow? {
    val session = ClientSessionsManager.getProjectSession(project, ClientId.current) as? RemoteProjectSession ?: return super.getToolWindow(id)
    val registered = registration(id ?: return null) ?: return null
    return guestToolWindows.getOrPut(session.clientId to id) {
      val factory = factory(registered)!!.takeIf { it.isApplicable(project) } ?: return null
      val position = BePosition.values().firstOrNull { it.name.equals(registered.getAttribute("anchor"), true) } ?: BePosition.LEFT
      val model = BeToolWindow(position, BeLabel(id)).also { session.solution.toolWindows[id] = it }
      val lifetime = session.defineNestedLifetime()
      // The guest's window goes with its session
      createToolWindow(session, id, model, lifetime, factory).also { window ->
        lifetime.onTermination { guestToolWindows.remove(session.clientId to id, window) }
      }
    }
  }

  private fun model(id: String): BeToolWindow? = clientToolWindows[ClientId.current to id]

  fun isActiveToolWindow(id: String): Boolean = activeIds[ClientId.current] == id

  fun activateToolWindow(id: String, runnable: Runnable?, autoFocusContents: Boolean) {
    activeIds[ClientId.current] = id
    model(id)?.state?.set(BeToolWindowState.Active)
    runnable?.run()
  }

  fun showToolWindow(id: String) {
    model(id)?.state?.set(BeToolWindowState.Visible)
  }

  fun hideToolWindow(id: String, hideSide: Boolean) {
    activeIds.remove(ClientId.current, id)
    model(id)?.state?.set(BeToolWindowState.Hidden)
  }

  fun unregisterToolWindow(id: String) {
    hideToolWindow(id, false)
    clientToolWindows.remove(ClientId.current to id)
  }

  /** The host's own tool window [id]. */
  fun getHostToolWindow(id: String): ToolWindow? = super.getToolWindow(id)
}
