package com.jetbrains.rdserver.unattendedHost.status

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import java.nio.file.Files
import java.nio.file.Path

internal class StatusRenewalLoop(private val activeFile: Path) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Periodically signals a status update; the active file is removed once the loop is stopped
        try {
            while (true) {
                UnattendedHostRecentTrackingHelper.applicationStatusUpdateFlow.emit(Unit)
                delay(UnattendedHostRecentTrackingHelper.RENEW_TIMEOUT)
            }
        } finally {
            Files.delete(activeFile)
        }
    }
}
