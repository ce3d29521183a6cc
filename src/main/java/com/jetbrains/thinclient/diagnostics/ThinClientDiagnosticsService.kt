/*
 * Reaches the host's diagnostics over the frontend session's protocol. The project service asks
 * the host for log fingerprints. The file transmission service passes sending, receiving and
 * fetching of files to a handler, which is bound to the session's file-transmission model and to
 * the service's lifetime.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.FingerprintsData
import com.jetbrains.codeWithMe.model.codeWithMeDiagnosticsModel
import com.jetbrains.rd.ide.model.fileTransmissionModel
import com.jetbrains.rd.platform.codeWithMe.diagnostics.FileTransmissionHandler
import com.jetbrains.rd.platform.codeWithMe.diagnostics.FileTransmissionService
import com.jetbrains.rdclient.client.getFrontendSessionOrNull
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import java.io.File

/** Asks the host for its diagnostics. */
@Service(Service.Level.PROJECT)
class ThinClientDiagnosticsService(private val project: Project) {
  /** The fingerprints of the sessions whose logs the host keeps, or null without a connection. */
  suspend fun getFingerprints(): FingerprintsData? {
    // Without a frontend session there is no protocol to ask, so the result is null instead of an
    // error.
    val session = getFrontendSessionOrNull(ApplicationManager.getApplication()) ?: return null
    // Suspends until the host answers the getFingerprints call.
    return session.protocol.codeWithMeDiagnosticsModel.getFingerprints.startSuspending(Unit)
  }

  companion object {
    /**
     * One instance per project, created by the platform's service container.
     */
    fun getInstance(project: Project): ThinClientDiagnosticsService = project.service()
  }
}

/** The client's file transmission with the host, over the session's protocol. */
class ThinClientFileTransmission(session: ClientAppSession) : FileTransmissionService() {
  /**
   * Created once per service and given serviceLifetime, so its transfers are tied to the service's
   * life.
   */
  private val handler = FileTransmissionHandler(serviceLifetime, session.protocol.fileTransmissionModel)

  override fun sendFileAsync(file: File, request: FileTransmissionRequest) = handler.sendFileAsync(file, request)
  override fun receiveFileAsync(request: FileTransmissionRequest) = handler.receiveFileAsync(request)
  /**
   * The path is in system-independent form, with '/' separators; the result is whatever the
   * handler gives, which may be null.
   */
  override suspend fun fetchFile(remoteFileSystemIndependentPath: String): File? = handler.fetchFile(remoteFileSystemIndependentPath)
}
