/*
 * Relays a terminal scroll position that came from a client: it moves the host's vertical scroll
 * bar when the host is following, then sets the same position on the terminal session with this id
 * for each remote follower session.
 */
package com.jetbrains.rdserver.terminal

import com.intellij.openapi.rd.RdEventSource
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.followMe.ClientFollowMeManager
import javax.swing.BoundedRangeModel

private class BackendTerminalHostSyncTerminalScrolling2(
    private val followMeManager: ClientFollowMeManager,
    private val verticalScrollModel: BoundedRangeModel,
    private val id: String
) : (Int, RdEventSource) -> Unit {
    override fun invoke(clientScroll: Int, origin: RdEventSource) {
        // Only scroll changes that come from a client are propagated
        if (origin != RdEventSource.Remote) {
            return
        }
        if (followMeManager.isFollowedByHost) {
            verticalScrollModel.value = clientScroll
        }
        // Followers that have no terminal session under this id are skipped by the null-safe
        // calls.
        followMeManager
            .followerSessions
            .filterIsInstance<RemoteProjectSession>()
            .forEach { session: RemoteProjectSession ->
                BackendTerminalHost.getInstance(session)
                    .terminalModel
                    .sessions[id]
                    ?.scroll
                    ?.set(clientScroll)
            }
    }
}
