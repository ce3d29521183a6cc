/*
 * Suspend function object that, when invoked, saves the held state through the tab and ignores the
 * scope.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import kotlinx.coroutines.CoroutineScope

internal class ApplyButtonCoroutine(
    private val tab: PortForwardingGatewayTab,
    private val state: PortForwardingTabState) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        tab.save(state)
    }
}
