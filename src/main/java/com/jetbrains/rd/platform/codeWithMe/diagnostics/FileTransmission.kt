package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.jetbrains.rd.ide.model.FileTransmissionRequest
import java.io.File
import java.util.concurrent.CompletableFuture

/** Sends files to the other side of the session and receives them from it. */
interface FileTransmission {
  fun sendFileAsync(file: File, request: FileTransmissionRequest): CompletableFuture<Unit>
  fun receiveFileAsync(request: FileTransmissionRequest): CompletableFuture<File>

  /** The file at a path of the other side, or null when it can't be had. */
  suspend fun fetchFile(remoteFileSystemIndependentPath: String): File?
}
