/*
 * Suspend function object that, when invoked, passes each status update signal to a new
 * ApplicationStatusCollector built from the active and recent file paths.
 */
package com.jetbrains.rdserver.unattendedHost.status

import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

internal class StatusFlowCollector(
    private val activeFile: Path,
    private val recentFile: Path) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Collecting a shared flow never completes normally
        UnattendedHostRecentTrackingHelper.applicationStatusUpdateFlow.collect(ApplicationStatusCollector(activeFile, recentFile))
    }
}
