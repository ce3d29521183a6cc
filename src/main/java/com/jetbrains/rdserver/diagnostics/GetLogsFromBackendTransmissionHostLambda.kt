package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.platform.codeWithMe.diagnostics.FileTransmissionService

/**
 * Maps a client session to its FileTransmissionService by calling getInstance with that session,
 * doing nothing else.
 */
internal suspend fun GetLogsFromBackendTransmissionHostLambda(
    it: ClientAppSession
): FileTransmissionService {
    return FileTransmissionService.getInstance(it)
}
