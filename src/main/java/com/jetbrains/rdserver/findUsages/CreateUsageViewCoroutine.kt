/*
 * Registers a usage view's session in the client find-usages model under a fresh id once the
 * engine has no pending patches, and disposes the view when that id is later removed.
 */
package com.jetbrains.rdserver.findUsages

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.requests.getEngine

suspend fun CreateUsageView(
    session: ClientProjectSession,
    manager: BackendUsageViewManager,
    usageView: RdUsageView,
    lifetime: Lifetime
) {
    getEngine(session.appSession).awaitNoPatches()
    // Each call takes a new id from the manager's shared counter, so separate calls get distinct
    // keys.
    val newSessionId = manager.sessionId.incrementAndGet()
    manager.currentClientFindUsagesModel.sessions[newSessionId] = usageView.usageSession

    // Dispose the view once its session is removed from the model
    manager.currentClientFindUsagesModel.sessions.advise(lifetime) { event ->
        if (event.key == newSessionId) {
            if (event.newValueOpt == null) {
                Disposer.dispose(usageView)
            }
        }
    }
}
