package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.platform.codeWithMe.diagnostics.FileTransmissionService
import com.jetbrains.rd.util.reactive.OptProperty
import java.io.File
import kotlinx.coroutines.future.await

/** A client's diagnostics: the answer it gave to the host's request for its logs. */
@Service
class BackendDiagnosticsHost(private val session: ClientAppSession) {
  val log = OptProperty<RdTaskResult<FileTransmissionRequest?>>()

  /** The transmission of the client's logs, if the client gave one. */
  fun getLog(): FileTransmissionRequest? = (log.valueOrNull as? RdTaskResult.Success)?.value

  companion object {
    fun getInstance(session: ClientAppSession): BackendDiagnosticsHost = session.getService(BackendDiagnosticsHost::class.java)
    fun getInstance(session: ClientProjectSession): BackendDiagnosticsHost = getInstance(session.appSession)
  }
}

/** Receives the logs of [clientName] that the client sends for [request]. */
internal suspend fun getLogsFromClientStep(request: FileTransmissionRequest, clientName: String, session: ClientAppSession): File? =
  FileTransmissionService.getInstance(session).receiveFileAsync(request).await()
