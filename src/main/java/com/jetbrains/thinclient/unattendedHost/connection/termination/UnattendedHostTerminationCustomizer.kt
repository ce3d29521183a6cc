/*
 * Supplies the termination background task by waiting for the unattended host termination service
 * to report that the host terminated, then wrapping that report in an action.
 */
package com.jetbrains.thinclient.unattendedHost.connection.termination

import com.jetbrains.rd.util.reactive.asFlow
import com.jetbrains.thinclient.connection.termination.BackgroundTask
import com.jetbrains.thinclient.connection.termination.TerminationCustomizer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class UnattendedHostTerminationCustomizer : TerminationCustomizer {
    override suspend fun getTerminationActionSuspending(): BackgroundTask? {
        // first() suspends until the first emission and then stops collecting, so one call yields
        // one action and ignores later reports.
        return UnattendedHostTerminationService.getInstance().hostTerminated.asFlow().map { info ->
            UnattendedHostTerminationAction(info)
        }.first()
    }
}
