/*
 * Asks the host, through the frontend session's protocol model, to run a simulated file transfer
 * with a given direction, file name and size.
 */
package com.jetbrains.rd.platform.codeWithMe.demo

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.jetbrains.rd.ide.model.FileTransferSimulationRequest
import com.jetbrains.rd.ide.model.fileTransferSimulationModel
import com.jetbrains.rdclient.client.getFrontendSessionOrNull
import com.jetbrains.rdclient.client.protocol

/** Asks the host to run its end of a simulated file transfer. */
@Service(Service.Level.APP)
class FileTransferSimulationApi {
  fun launchTransfer(front2Back: Boolean, fileName: String, fileSize: Long) {
    // Without a frontend session the call returns quietly and nothing is sent.
    val session = getFrontendSessionOrNull(ApplicationManager.getApplication()) ?: return
    session.protocol.fileTransferSimulationModel.launchTransfer.fire(FileTransferSimulationRequest(front2Back, fileName, fileSize))
  }

  companion object {
    /**
     * One instance per application, taken from the service container.
     */
    fun getInstance(): FileTransferSimulationApi = service()
  }
}
