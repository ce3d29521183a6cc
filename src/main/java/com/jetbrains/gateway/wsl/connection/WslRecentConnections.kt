/*
 * Supplies the WSL entry for the recent-connections list: its id, icon, title and a view built on
 * demand. createRecentsView builds a RemoteRecentConnectionsPanel tied to this object's scroll
 * pane and the caller's content callback, then returns that scroll pane. shouldRemember depends on
 * WslRecentConnectionsManager's stored recents.
 */
package com.jetbrains.gateway.wsl.connection

import com.intellij.execution.wsl.WSLDistribution
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayRecentConnections
import com.jetbrains.gateway.remote.RemoteRecentConnectionUiData
import com.jetbrains.gateway.ssh.panels.RemoteRecentConnectionsPanel
import com.jetbrains.gateway.wsl.WslMultistagePanelContext
import com.jetbrains.gateway.wsl.panels.WslRecentConnectionsAdapter
import com.jetbrains.rd.util.lifetime.Lifetime
import icons.GatewayCoreIcons
import java.awt.Component
import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.ScrollPaneConstants

class WslRecentConnections(private val setContentCallback: (Component) -> Unit) : GatewayRecentConnections {
  override val id: String = ID

  override val recentsIcon: Icon = GatewayCoreIcons.Icons.Linux_16

  override val recentsTitle : String
      get() = GatewayBundle.message("wsl.connector.recents.name")

  /**
   * Lists the recents there are now in the latest view, so that a connection removed since is no longer offered.
   */
  override fun updateRecentView() {
    recentPanel?.update()
  }

  /**
   * Holds the panel from the latest createRecentsView call; each call replaces it, and it is null
   * before the first call.
   */
  private var recentPanel: RemoteRecentConnectionsPanel<WSLDistribution, WslMultistagePanelContext>? = null
  /**
   * Created once per instance, so every createRecentsView call returns this same scroll pane.
   */
  private val scrollPane: JBScrollPane = JBScrollPane().also {
    it.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
    it.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
    it.border = BorderFactory.createEmptyBorder()
  }

  companion object {
    const val ID: String = "Gateway.WSL.Recent.Connections"

    private val uiData = RemoteRecentConnectionUiData(
      GatewayCoreIcons.Icons.Linux_64,
      GatewayBundle.message("wsl.recent.projects.title"),
      listOf(
        GatewayBundle.message("wsl.recent.connections.prompt.line.1"),
        GatewayBundle.message("wsl.recent.connections.prompt.line.2")
      )
    )
  }

  override fun createRecentsView(lifetime: Lifetime): JComponent {
    // The viewport setter lets the panel choose what the scroll pane shows; setContentCallback is
    // passed through unchanged.
    recentPanel = RemoteRecentConnectionsPanel(
      lifetime,
      scrollPane::setViewportView,
      setContentCallback,
      WslRecentConnectionsAdapter,
      uiData
    )
    return scrollPane
  }

  override fun shouldRemember(): Boolean {
    // True only when at least one WSL recent exists.
    return WslRecentConnectionsManager.getInstance().recents.isNotEmpty()
  }
}
