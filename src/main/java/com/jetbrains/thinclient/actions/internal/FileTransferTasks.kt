package com.jetbrains.thinclient.actions.internal

import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.platform.codeWithMe.demo.FileTransferSimulationApi
import com.jetbrains.thinclient.diagnostics.ThinClientFileTransmission
import kotlinx.coroutines.future.await
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture

/** A new temporary file of [size] bytes to send. */
internal fun fileSizeTask(size: Long): File =
  File.createTempFile("transfer", ".bin").also { file -> RandomAccessFile(file, "rw").use { it.setLength(size) } }

internal suspend fun awaitTask(future: CompletableFuture<Unit>) = future.await()

/** Removes a file the transfer is done with. */
internal fun fileTask(file: File) {
  file.delete()
}

/** Asks the host to send a file of that name and size. */
internal fun nameSizeTask(fileName: String, fileSize: Long) = FileTransferSimulationApi.getInstance().launchTransfer(false, fileName, fileSize)

/** The file the host sends for [request], or null when the transfer is cancelled. */
internal suspend fun transmissionRequestTask(service: ThinClientFileTransmission, request: FileTransmissionRequest): File? =
  try {
    service.receiveFileAsync(request).await()
  }
  catch (e: CancellationException) {
    null
  }

/** Removes the file the host sent, once it has arrived whole. */
internal fun receivedFileTask(file: File) = fileTask(file)
