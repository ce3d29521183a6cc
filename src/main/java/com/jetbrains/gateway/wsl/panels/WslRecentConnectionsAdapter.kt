/*
 * Shows the recent WSL connections as a list of their distributions, read from the
 * application-wide recent connections manager. Opening an entry replaces the content with a label
 * naming the distribution and the project path.
 */
package com.jetbrains.gateway.wsl.panels

import com.intellij.execution.wsl.WSLDistribution
import com.jetbrains.gateway.ssh.panels.RecentConnectionsAdapter
import com.jetbrains.gateway.wsl.WslMultistagePanelContext
import com.jetbrains.gateway.wsl.connection.WslRecentConnectionsManager
import java.awt.Component
import javax.swing.JLabel

/** Lists the WSL projects connected to before by their distributions; opening one shows its project. */
object WslRecentConnectionsAdapter : RecentConnectionsAdapter<WSLDistribution, WslMultistagePanelContext> {
  override fun getRecents(): List<WSLDistribution> = WslRecentConnectionsManager.getInstance().recents.map { it.distribution }
  override fun getPresentableName(item: WSLDistribution): String = item.presentableName

  override fun open(index: Int, setContent: (Component) -> Unit) {
    // The index is a position in the list that getRecents returns, since both read the manager's
    // list in the same order.
    val recent = WslRecentConnectionsManager.getInstance().recents[index]
    setContent(JLabel("${recent.distribution.presentableName}: ${recent.projectPath}"))
  }
}
