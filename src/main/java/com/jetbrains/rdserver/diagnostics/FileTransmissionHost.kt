/*
 * Binds one client session so that invoking the host from a coroutine returns that session's
 * FileTransmissionService.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.platform.codeWithMe.diagnostics.FileTransmissionService

internal class FileTransmissionHost(private val session: ClientAppSession) {
  suspend operator fun invoke(): FileTransmissionService {
    return FileTransmissionService.getInstance(session)
  }
}
