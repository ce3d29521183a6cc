package com.jetbrains.gateway.api

import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.Icon
import javax.swing.JComponent

/** A tab of the launcher's recent connections, for one kind of connection. */
interface GatewayRecentConnections {
  val id: String
  val recentsIcon: Icon
  val recentsTitle: String
  fun updateRecentView()
  fun createRecentsView(lifetime: Lifetime): JComponent

  /** Whether the launcher opens on this tab next time. */
  fun shouldRemember(): Boolean
}
