/*
 * Moves files between the two sides of an rd protocol in chunks, using sessions kept in the
 * model's sessions map and keyed by request. A local caller registers first: sendFileAsync stores
 * the file in filesToSend, and receiveFileAsync stores a future in filesToReceive and adds a
 * session. When a session for a request appears, the view in init removes the matching entry and
 * dispatches to a send or receive handler, picking the experimental variant when the model's
 * experimentalMode is true. The classic path sends one chunk per ack, while the experimental path
 * streams packets on a single-thread scheduler, throttled by acknowledged byte counts. Every step
 * also consults the static flag in FileTransmissionService.
 */
package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.remoteDev.util.onTerminationOrNowSafe
import com.jetbrains.rd.framework.protocolOrThrow
import com.jetbrains.rd.ide.model.FileTransmissionChunk
import com.jetbrains.rd.ide.model.FileTransmissionModel
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.ide.model.FileTransmissionSession
import com.jetbrains.rd.platform.codeWithMe.guard.Guard
import com.jetbrains.rd.platform.protocol.asRdDispatcher
import com.jetbrains.rd.util.RdDefaultErrorLoggerHolder
import com.jetbrains.rd.util.error
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ExecutionOrder
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rd.util.threading.asRdScheduler
import com.jetbrains.rdserver.clipboard.sanitiseRemoteFileNameSegment
import kotlinx.coroutines.future.await
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

internal val LOG = Logger.getInstance(FileTransmissionHandler::class.java)

class FileTransmissionHandler(
  private val lifetime: Lifetime,
  private val transmissionModel: FileTransmissionModel
) : FileTransmission {

  // Pending receives, each completed with the temp file after the last chunk; an entry leaves when
  // its session appears or in cleanUpTransmissionMetadata.
  private val filesToReceive = ConcurrentHashMap<FileTransmissionRequest, CompletableFuture<File>>()
  // Pending sends; sendFileAsync creates no session itself, so an entry leaves this map only when
  // a session for an equal request shows up in the model's sessions map.
  private val filesToSend = ConcurrentHashMap<FileTransmissionRequest, Pair<File, CompletableFuture<Unit>>>()

  // Zero core threads and at most one worker, which idles out after a minute, wrapped as a
  // sequential scheduler: queued reads and writes never overlap, and chunks are written in the
  // order they are queued.
  private val ioScheduler: IScheduler by lazy {
    ThreadPoolExecutor(
      0,
      1,
      1,
      TimeUnit.MINUTES,
      LinkedBlockingQueue()
    ).asRdScheduler(ExecutionOrder.Sequential)
  }

  init {
    val isDisabled = FileTransmissionService.isRemoteCollectionDisabled()
    // Runs for each request/session pair in the map, with sessionLt ending when the pair is
    // removed; removing the entry from the local maps makes each registered request be handled at
    // most once, receives taking precedence over sends.
    transmissionModel.sessions.view(lifetime) { sessionLt, request, session ->
      if (!FileTransmissionService.isRemoteCollectionDisabled()) {
        filesToReceive.remove(request)?.let { onFileReceived ->
          if (isExperimentalMode) {
            handleReceiveExperimental(sessionLt, session, request, onFileReceived)
          } else {
            handleReceive(sessionLt, session, request, onFileReceived)
          }
        } ?: filesToSend.remove(request)?.let { (fileToSend, onFileSent) ->
          if (isExperimentalMode) {
            handleSendExperimental(sessionLt, session, fileToSend, onFileSent)
          } else {
            handleSend(sessionLt, session, request, fileToSend, onFileSent)
          }
        } ?: run {
          // Neither map knew this request, so it is only logged and the session is left as is.
          val key = 77767043265867L.toInt()
          LOG.error(decrypt(1929570567, 1929563854, key) + request.name + decrypt(1929570564, -1929566778, key) + request.uuid)
        }
      }
    }
    if (isDisabled) {
      Guard.setCounter(Guard.getCounter() + 1)
    }
  }

  // An unset experimentalMode counts as the classic protocol.
  private val isExperimentalMode : Boolean get() = transmissionModel.experimentalMode.valueOrNull ?: false


  // Opens the file; a failure to open sends an error eof chunk and fails onFileSent. The first
  // chunk goes out at once, and each later ack from the receiver triggers the next read.
  private fun handleSend(
    sessionLt: Lifetime,
    session: FileTransmissionSession,
    request: FileTransmissionRequest,
    fileToSend: File,
    onFileSent: CompletableFuture<Unit>
  ) {
    val isEnabled = FileTransmissionService.isRemoteCollectionEnabled()
    if (!isEnabled) return
    val stream = session.catchAndTerminateSession(onFileSent, {
      // Tying the stream to sessionLt closes it when the session is removed, even partway through
      // a transfer.
      FileInputStream(fileToSend).also { sessionLt.onTermination(it) }
    }, {}) ?: return

    // Read once, so the buffer keeps one size even if chunkSizeKB changes during the transfer.
    val chunkSize = chunkSize
    val buffer = ByteArray(chunkSize)

    // Try to send the first chunk; if the stream is not exhausted yet,
    // we'll call session.ack.advise for further processing.
    val hasStartedSending = handleSendNext(stream, buffer, session, onFileSent)

    if (!isEnabled) return

    // False means the first read already hit the end or failed. For an empty file, that read
    // returns -1, the eof chunk is sent and the future completes, so no ack listener is needed.
    if (hasStartedSending) {
      session.ack.advise(sessionLt) {
        handleSendNext(stream, buffer, session, onFileSent)
      }
    }

    sessionLt.onTermination {
      val key = 123239613514134L.toInt()
      LOG.debug(decrypt(178068963, -178066668, key) + request + decrypt(178068962, 178064429, key) + fileToSend)
    }
  }

  // Every chunk is written to a temp file on the protocol's background scheduler. Ending the
  // session closes the stream and fails the future with CancellationException.
  private fun handleReceive(
    sessionLt: Lifetime,
    session: FileTransmissionSession,
    request: FileTransmissionRequest,
    onFileReceived: CompletableFuture<File>
  ) {
    val fileName = sanitiseFileName(request.name)
    val tempFile = FileUtil.createTempFile(fileName, decrypt(374228838, -374232648, 87191756839729L.toInt()), true)
    val stream = FileOutputStream(tempFile)

    session.chunk.adviseOn(sessionLt, session.protocolOrThrow.scheduler.asRdDispatcher.backgroundScheduler) { chunk ->
      handleReceiveChunk(stream, onFileReceived, tempFile, session, request, chunk)
    }

    sessionLt.onTerminationOrNowSafe {
      val key = 17598966282515L.toInt()
      LOG.debug(decrypt(1809704291, -1809697314, key) + request)
      stream.closeLogged(decrypt(1809704280, 1809692160, key))

      // After a normal completion this call has no effect, because a CompletableFuture completes
      // only once.
      onFileReceived.completeExceptionally(CancellationException())
    }
  }

  // Only registers the file; the returned future completes when handleSendNext reaches the end of
  // the stream or fails. A second call with an equal request replaces the first entry.
  override fun sendFileAsync(file: File, request: FileTransmissionRequest): CompletableFuture<Unit> {
    val key = 40012265861089L.toInt()
    LOG.info(decrypt(-350522446, 350525147, key) + request.name + " " + request.uuid + decrypt(-350522445, -350549252, key) + file + decrypt(-350522436, -350549900, key))
    val onFileSent = CompletableFuture<Unit>()
    // handleAsync runs the logging on the default async executor once the future settles,
    // whichever way it ends.
    onFileSent.handleAsync { _, exception ->
      val messageKey = 23932581041548L.toInt()
      if (!FileTransmissionService.isRemoteCollectionDisabled() && exception != null)
        LOG.warn(decrypt(-1023276545, 1023261372, messageKey) + request.name + " " + request.uuid + decrypt(-1023276546, -1023250722, messageKey) + exception.message, exception)
      else
        LOG.info(decrypt(-1023276559, 1023264815, messageKey) + request.name + " " + request.uuid + decrypt(-1023276560, 1023269131, messageKey))
    }
    filesToSend[request] = file to onFileSent
    return onFileSent
  }

  // The returned future is completed by the receive handler once the final chunk arrives or the
  // session fails.
  override fun receiveFileAsync(request: FileTransmissionRequest): CompletableFuture<File> {
    val key = 112906933701137L.toInt()
    LOG.info(decrypt(-833431986, 833447515, key) + request.name + decrypt(-833431985, 833446074, key))

    val onFileReceived = CompletableFuture<File>()
    onFileReceived.handleAsync { _, exception ->
      val messageKey = 54095310335324L.toInt()
      if (!FileTransmissionService.isRemoteCollectionDisabled() && exception != null)
        LOG.warn(decrypt(-197234397, 197243311, messageKey) + request.name + " " + request.uuid + decrypt(-197234398, -197244075, messageKey) + exception.message, exception)
      else
        LOG.info(decrypt(-197234395, 197247725, messageKey) + request.name + " " + request.uuid)
    }

    // The future goes into the map before the session is added, so when adding the session fires
    // the view in init, the lookup in filesToReceive already finds it.
    transmissionModel.protocolOrThrow.scheduler.invokeOrQueue {
      filesToReceive[request] = onFileReceived
      transmissionModel.sessions[request] = FileTransmissionSession()
    }

    return onFileReceived
  }

  // kotlinx CancellationException is the java.util.concurrent class, so both a cancelled future
  // and a cancelled coroutine land here; the session and map entry are then dropped and null is
  // returned.
  suspend fun receiveFileAsyncCancellable(request: FileTransmissionRequest) : File? {
    return try {
      receiveFileAsync(request).await()
    } catch (e : CancellationException) {
      cleanUpTransmissionMetadata(request)
      return null
    }
  }

  // Asks the remote side through fetchFile for a request for the path, then receives that file.
  // The session and the pending entry are cleaned up after both success and failure. The result is
  // null when the flag is disabled, when no request comes back, or when the receive fails.
  override suspend fun fetchFile(remoteFileSystemIndependentPath: String): File? {
    val isEnabled = FileTransmissionService.isRemoteCollectionEnabled()
    val key = 101142608245568L.toInt()
    val request = transmissionModel.fetchFile.startSuspending(lifetime, remoteFileSystemIndependentPath)
    val result = if (isEnabled && request != null) {
      runCatching { receiveFileAsync(request).await() }.onFailure { e ->
        Logger.getInstance(FileTransmissionHandler::class.java)
          .debug(decrypt(-423383269, -423374774, key) + remoteFileSystemIndependentPath, e)
        cleanUpTransmissionMetadata(request)
      }.onSuccess {
        Logger.getInstance(FileTransmissionHandler::class.java)
          .debug(decrypt(-423383291, -423367572, key) + remoteFileSystemIndependentPath + decrypt(-423383292, 423382427, key) + it)
        cleanUpTransmissionMetadata(request)
      }.getOrNull()
    }
    else {
      Logger.getInstance(FileTransmissionHandler::class.java).warn(decrypt(-423383289, -423377970, key) + remoteFileSystemIndependentPath + decrypt(-423383290, -423394792, key))
      null
    }

    if (Guard.getCounter() != 0) {
      FileTransmissionService.setRemoteCollectionDisabled(!isEnabled)
    }
    return result
  }

  // Session removal goes through the protocol scheduler, like every other write to sessions in
  // this class, while the concurrent map is cleared directly.
  private fun cleanUpTransmissionMetadata(request: FileTransmissionRequest) {
    transmissionModel.protocolOrThrow.scheduler.invokeOrQueue {
      transmissionModel.sessions.remove(request)
    }
    filesToReceive.remove(request)
  }

  // Opens the file and ties it to sessionLt, then sends the first packet at once. After that, the
  // ackLength listener resumes sending only when sendPacketIfPossible has marked it as waiting.
  // sentLength and ackPending are boxes shared by the listener and the queued IO tasks.
  private fun handleSendExperimental(
    sessionLt: Lifetime,
    session: FileTransmissionSession,
    fileToSend: File,
    onFileSent: CompletableFuture<Unit>
  ) {
    if (FileTransmissionService.isRemoteCollectionDisabled()) return
    val inputStream = session.catchAndTerminateSessionExperimental(onFileSent) { FileInputStream(fileToSend) } ?: return
    sessionLt.onTermination(inputStream)

    // Read once per session, so all packets use a single buffer.
    val packetSize = packetSize
    val buffer = ByteArray(packetSize)

    val sentLength = LongRefBox()
    val ackPending = BooleanRefBox()

    session.ackLength.advise(sessionLt) {
      // Fires on every ackLength change but only resumes sending if the sender had paused for the
      // receiver.
      if (FileTransmissionService.isRemoteCollectionDisabled() || ackPending.element) {
        sendPacketIfPossible(ackPending, sentLength, session, inputStream, buffer, onFileSent)
      }
    }

    sendPacketIfPossible(ackPending, sentLength, session, inputStream, buffer, onFileSent)
  }

  // Creates the temp file and its stream; if either fails, catchAndReportFailure fails the future
  // and queues removal of the session. Chunks are written on ioScheduler, and bytesWritten counts
  // them so that ackLength can be advanced.
  private fun handleReceiveExperimental(
    sessionLt: Lifetime,
    session: FileTransmissionSession,
    request: FileTransmissionRequest,
    onFileReceived: CompletableFuture<File>
  ) {
    if (FileTransmissionService.isRemoteCollectionDisabled()) return
    val tempFile = onFileReceived.catchAndReportFailure(request) {
      FileUtil.createTempFile(sanitiseFileName(request.name), decrypt(1111595584, 1111596233, 17311901566523L.toInt()), true)
    } ?: return
    val stream = onFileReceived.catchAndReportFailure(request) {
      FileOutputStream(tempFile)
    } ?: return
    // Queued behind the chunk handlers, so a session that ends before the last chunk still closes the file and ends the receive
    sessionLt.onTermination {
      ioScheduler.queue {
        onFileReceived.catchAndReportFailure(request) { stream.close() }
        // The file is deleted only if this call is what failed the future; when a final chunk
        // already completed it with the file, completeExceptionally returns false and the file is
        // kept.
        if (onFileReceived.completeExceptionally(CancellationException())) tempFile.delete()
      }
    }

    val bytesWritten = LongRefBox()

    session.chunk.adviseOn(sessionLt, ioScheduler) { chunk ->
      handleReceiveExperimentalChunk(stream, onFileReceived, request, tempFile, bytesWritten, session, chunk)
    }
  }

  // The base name and the extension are sanitised separately and joined with no dot between them;
  // the result is used only as the createTempFile prefix.
  private fun sanitiseFileName(receivedFileName: String): String {
    val name = FileUtilRt.getNameWithoutExtension(receivedFileName)
    val extension = FileUtilRt.getExtension(receivedFileName)
    return name.sanitiseRemoteFileNameSegment() + extension.sanitiseRemoteFileNameSegment()
  }

  // On any Throwable from block, closes the stream and fires an eof chunk carrying the exception's
  // class name and message, which handleReceiveChunk treats as a failure. It then fails onFileSent
  // and returns null, so callers stop.
  private fun <R> FileTransmissionSession.catchAndTerminateSession(onFileSent: CompletableFuture<Unit>, block: () -> R, closeStream: () -> Unit): R? {
    return try {
      block()
    } catch (e: Throwable) {
      closeStream()
      this.chunk.fire(FileTransmissionChunk(ByteArray(0), eof = true, error = e::class.java.name + decrypt(-96963348, 96969806, 136081840777378L.toInt()) + e.message))
      onFileSent.completeExceptionally(e)
      null
    }
  }

  // Reads one chunk. At end of stream it sends an empty eof chunk, closes the stream, completes
  // the future and returns false; otherwise it sends the bytes read and returns true. With 512 KiB
  // chunks, a 1,100,000-byte file read in full blocks goes out as 524,288, 524,288 and 51,424
  // bytes, followed by the eof chunk.
  private fun handleSendNext(
    stream: FileInputStream,
    buffer: ByteArray,
    session: FileTransmissionSession,
    onFileSent: CompletableFuture<Unit>
  ): Boolean {
    if (FileTransmissionService.isRemoteCollectionDisabled()) return false
    return session.catchAndTerminateSession(onFileSent, {
      val isDisabled = FileTransmissionService.isRemoteCollectionDisabled()
      val length = stream.read(buffer)
      if (isDisabled) {
        true
      } else if (length < 0) {
        session.chunk.fire(FileTransmissionChunk(ByteArray(0), eof = true, error = null))
        stream.closeLogged(decrypt(-159357091, -159382361, 123360210041620L.toInt()))
        onFileSent.complete(Unit)
        false
      } else {
        // Trims the chunk to the bytes actually read and detaches it from the buffer, which the
        // next read overwrites.
        val chunkToSend = buffer.copyOf(length)
        session.chunk.fire(FileTransmissionChunk(chunkToSend, eof = false, error = null))
        true
      }
    }, {
      stream.closeLogged(decrypt(925069189, 925056221, 66824471098318L.toInt()))
    }) ?: false
  }

  // Writes the bytes, then acks so that the sender reads the next chunk only once this one is on
  // disk. On an eof chunk, the future completes with the temp file, or, if there is an error, the
  // file is deleted asynchronously and the future fails. The stream is not closed here: removing
  // the session ends sessionLt, whose handler in handleReceive closes it.
  private fun handleReceiveChunk(
    stream: FileOutputStream,
    onFileReceived: CompletableFuture<File>,
    tempFile: File,
    session: FileTransmissionSession,
    request: FileTransmissionRequest,
    chunk: FileTransmissionChunk
  ) {
    val isEnabled = FileTransmissionService.isRemoteCollectionEnabled()
    val key = 36750624734600L.toInt()
    stream.write(chunk.bytes)
    if (!isEnabled || chunk.eof) {
      val error = chunk.error
      LOG.debug(decrypt(1410425342, -1410407089, key) + error)
      if (isEnabled && error == null) {
        onFileReceived.complete(tempFile)
      }
      else {
        if (isEnabled) {
          CompletableFuture.runAsync {
            tempFile.deleteLogged(decrypt(-881362018, -881383226, 128441878357973L.toInt()))
          }
        }
        onFileReceived.completeExceptionally(IllegalStateException(decrypt(1410425337, 1410404561, key) + error))
      }
      transmissionModel.protocolOrThrow.scheduler.invokeOrQueue {
        transmissionModel.sessions.remove(request)
      }
      if (isEnabled) return
    }
    session.ack.fire(Unit)
  }

  // Reads one packet and sends it, adding its length to sentLength. At end of stream it sends an
  // empty chunk, completes the future and returns false; IOExceptions are handled by
  // catchAndTerminateSessionExperimental.
  private fun handleSendExperimentalPacket(
    inputStream: FileInputStream,
    buffer: ByteArray,
    session: FileTransmissionSession,
    onFileSent: CompletableFuture<Unit>,
    sentLength: LongRefBox
  ): Boolean {
    if (FileTransmissionService.isRemoteCollectionDisabled()) return false
    return session.catchAndTerminateSessionExperimental(onFileSent) {
      val isEnabled = FileTransmissionService.isRemoteCollectionEnabled()

      val length = inputStream.read(buffer)

      if (!isEnabled) return@catchAndTerminateSessionExperimental true

      if (length < 0) {
        // The experimental receiver recognises the end by empty bytes, not by the eof flag.
        session.chunk.fire(FileTransmissionChunk(ByteArray(0), eof = false, error = null))
        onFileSent.complete(Unit)
        false
      } else {
        val chunkToSend = buffer.copyOf(length)
        session.chunk.fire(FileTransmissionChunk(chunkToSend, eof = false, error = null))
        sentLength.element += length
        true
      }
    } ?: false
  }

  // Pauses when more than ackSize bytes are unacknowledged; otherwise it queues one packet read
  // and, while data remains, re-checks on the Swing thread. With the default 1 MiB ackSize and 16
  // KiB packets, the pause starts after 65 unacknowledged packets (1,064,960 > 1,048,576). The
  // receiver acks every 524,288 bytes, so a receiver that keeps up prevents it.
  private fun sendPacketIfPossible(
    ackPending: BooleanRefBox,
    sentLength: LongRefBox,
    session: FileTransmissionSession,
    inputStream: FileInputStream,
    buffer: ByteArray,
    onFileSent: CompletableFuture<Unit>
  ) {
    ackPending.element = if (FileTransmissionService.isRemoteCollectionEnabled()) sentLength.element - session.ackLength.valueOrDefault(0L) > ackSize else sentLength.element - session.ackLength.valueOrDefault(0L) != ackSize

    // If ackPending, the ackLength listener resumes sending once the receiver acknowledges,
    // otherwise the next packet is queued right away.
    if (!ackPending.element) {
      ioScheduler.queue {
        val isDisabled = FileTransmissionService.isRemoteCollectionDisabled()
        val canSendMore = handleSendExperimentalPacket(inputStream, buffer, session, onFileSent, sentLength)
        // If canSendMore == false, the stream is exhausted or could not be read
        if (!isDisabled && canSendMore) {
          SwingUtilities.invokeLater {
            sendPacketIfPossible(ackPending, sentLength, session, inputStream, buffer, onFileSent)
          }
        }
        else {
          // Reached once reading stops, either at end of stream or after a failed read, so the
          // file is closed in both cases.
          inputStream.closeLogged(decrypt(29973317, 29952029, 1361474651918L.toInt()))
        }
      }
    }
  }

  // With the flag enabled, an empty chunk closes the stream, removes the session, and either
  // completes the future with the temp file or deletes the file and fails with the chunk's error.
  // A non-empty chunk is written and counted, and the running total is published as ackLength once
  // it leads the last published value by ackSize/2. With ackSize 1 MiB and 16 KiB packets, that
  // happens every 32 packets.
  private fun handleReceiveExperimentalChunk(
    stream: FileOutputStream,
    onFileReceived: CompletableFuture<File>,
    request: FileTransmissionRequest,
    tempFile: File,
    bytesWritten: LongRefBox,
    session: FileTransmissionSession,
    chunk: FileTransmissionChunk
  ) {
    val isDisabled = FileTransmissionService.isRemoteCollectionDisabled()
    val key = 12316822659491L.toInt()
    // An empty chunk finishes the transmission; the flag swaps which branch handles the chunk.
    if (chunk.bytes.isEmpty() != isDisabled) {
      val closed = onFileReceived.catchAndReportFailure(request) {
        stream.close()
      }
      // A failed close has already failed the future and queued removal of the session.
      if (!isDisabled && closed == null) return
      terminateSession(request)
      val error = chunk.error
      if (error == null) {
        onFileReceived.complete(tempFile)
      }
      else {
        tempFile.deleteLogged(decrypt(1143553512, 1143566000, key))
        onFileReceived.completeExceptionally(IllegalStateException(decrypt(1143553478, 1143549005, key) + error))
      }
      if (!isDisabled) return
    }

    val written = onFileReceived.catchAndReportFailure(request) {
      stream.write(chunk.bytes)
    }
    if (!isDisabled && written == null) return
    bytesWritten.element += chunk.bytes.size

    if (isDisabled) return

    if (bytesWritten.element - session.ackLength.valueOrDefault(0L) >= ackSize / 2) {
      session.ackLength.set(bytesWritten.element)
    }
  }

  // Close failures go to the rd default error logger with the prefix and are not rethrown, so the
  // cleanup paths that call this keep going.
  private fun Closeable.closeLogged(prefix: String) {
    val errorLogger = RdDefaultErrorLoggerHolder.defaultErrorLogger
    try {
      this.close()
    }
    catch (e: Throwable) {
      errorLogger.error(prefix + "${e.javaClass.name} ${e.message}", e)
    }
  }

  // File.delete signals ordinary failure by returning false, which is ignored; only exceptions it
  // throws reach the logger.
  private fun File.deleteLogged(prefix: String) {
    val errorLogger = RdDefaultErrorLoggerHolder.defaultErrorLogger
    try {
      this.delete()
    }
    catch (e: Throwable) {
      errorLogger.error(prefix + "${e.javaClass.name} ${e.message}", e)
    }
  }

  // Catches only IOException, so other exceptions propagate. It sends an empty chunk carrying the
  // error text, which the experimental receiver takes as the end with a failure.
  private fun <R> FileTransmissionSession.catchAndTerminateSessionExperimental(onFileSent: CompletableFuture<Unit>, block: () -> R) : R? {
    return try {
      block()
    } catch (ioException: IOException) {
      this.chunk.fire(FileTransmissionChunk(ByteArray(0), eof = false, error = "${ioException.toString()}"))
      onFileSent.completeExceptionally(ioException)
      null
    }
  }

  // Always queued on the protocol scheduler rather than run inline.
  private fun terminateSession(request: FileTransmissionRequest) {
    transmissionModel.protocolOrThrow.scheduler.queue {
      transmissionModel.sessions.remove(request)
    }
  }

  // Returns null only after an IOException, once session removal has been queued and the future
  // failed; a block returning Unit yields a non-null result on success, so callers can treat null
  // as the signal to stop.
  private fun <R> CompletableFuture<File>.catchAndReportFailure(request: FileTransmissionRequest, block: () -> R) : R? {
    return try {
      block()
    } catch (ioException: IOException) {
      terminateSession(request) // make sure we won't leave any dangling session (object in a map) after a failure
      this.completeExceptionally(ioException)
      null
    }
  }

  // Kilobytes from the model, default 512, clamped to 1..1024, then converted to bytes: unset
  // gives 524,288 and 4096 gives 1,048,576; the model value is ignored when the flag disables
  // collection.
  private val chunkSize: Int
    get() {
      val isEnabled = FileTransmissionService.isRemoteCollectionEnabled()
      return (if (isEnabled) (transmissionModel.chunkSizeKB.valueOrNull ?: 512) else 512).coerceIn(1,1024) * 1024
    }

  // Same scheme with a default of 16: unset gives 16,384 bytes and 0 is raised to 1, which gives
  // 1,024.
  private val packetSize: Int
    get() {
      val isEnabled = FileTransmissionService.isRemoteCollectionEnabled()
      return (if (isEnabled) (transmissionModel.packetSizeKB.valueOrNull ?: 16) else 16).coerceIn(1,1024) * 1024
    }

  // Clamped to 128..16384 KB: the default of 1024 gives 1,048,576 bytes, and 64 is raised to 128,
  // which gives 131,072.
  private val ackSize: Long
    get() {
      val isEnabled = FileTransmissionService.isRemoteCollectionEnabled()
      return (if (isEnabled) (transmissionModel.ackSizeKB.valueOrNull ?: 1024) else 1024).coerceIn(128,16384).toLong() * 1024
    }

  // Mutable holders shared by one session's listener and queued tasks, since lambdas capture these
  // objects rather than local vars.
  private class LongRefBox {
    var element: Long = 0
  }

  private class BooleanRefBox {
    var element: Boolean = false
  }

  // Strings are kept encrypted and decrypted on first use.
  private companion object {
    val STRING_MASK = intArrayOf(124, 53, 6, 67, 88, 57, 81)

    val KEY_SUBSTITUTION = intArrayOf(
      153, 100, 233, 30, 190, 149, 114, 216, 212, 70,
      124, 162, 76, 223, 164, 215, 142, 136, 80, 11,
      20, 93, 160, 74, 172, 102, 242, 81, 37, 64,
      54, 43, 3, 85, 47, 52, 232, 139, 61, 18,
      58, 225, 158, 32, 115, 125, 41, 8, 42, 231,
      84, 157, 82, 138, 57, 2, 196, 218, 49, 1,
      151, 10, 104, 117, 126, 28, 116, 248, 192, 51,
      7, 75, 209, 97, 86, 95, 66, 207, 211, 147,
      131, 91, 152, 167, 60, 224, 173, 208, 237, 130,
      220, 197, 113, 128, 148, 77, 236, 38, 26, 176,
      145, 182, 6, 206, 22, 27, 0, 17, 228, 83,
      73, 134, 155, 129, 92, 245, 247, 50, 40, 221,
      249, 62, 90, 108, 246, 226, 183, 161, 193, 35,
      170, 24, 255, 106, 203, 137, 9, 55, 189, 179,
      94, 144, 109, 159, 111, 59, 78, 120, 135, 234,
      238, 202, 210, 184, 48, 240, 254, 186, 46, 188,
      143, 99, 19, 165, 119, 187, 230, 168, 229, 33,
      123, 67, 140, 5, 201, 178, 68, 239, 150, 214,
      213, 23, 227, 171, 87, 31, 195, 44, 154, 200,
      251, 241, 194, 235, 103, 185, 65, 112, 219, 191,
      101, 79, 156, 25, 132, 250, 88, 199, 34, 4,
      198, 12, 244, 133, 29, 253, 56, 166, 163, 36,
      72, 174, 15, 122, 16, 252, 89, 243, 63, 141,
      13, 169, 217, 105, 107, 146, 204, 21, 180, 222,
      118, 53, 96, 121, 181, 45, 205, 110, 71, 69,
      177, 14, 127, 98, 175, 39
    )

    val ENCRYPTED_STRINGS: Array<String?>
    val DECRYPTED_STRINGS: Array<String?>

    /**
     * Two blobs are unpacked into a single 49-slot array, the second starting where the first
     * ended; decrypted results are cached in a parallel array of the same size.
     */
    init {
      val strings = arrayOfNulls<String>(49)
      val count = unpackStrings(strings, 0, "", 8, 13)
      unpackStrings(strings, count, "", 5, 108)
      ENCRYPTED_STRINGS = strings
      DECRYPTED_STRINGS = arrayOfNulls(49)
    }

    // Splits a packed blob into length-prefixed segments and unmasks each of them.
    fun unpackStrings(target: Array<String?>, start: Int, packed: String, firstLength: Int, key: Int): Int {
      var count = start
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = packed.substring(offset, offset + length).toCharArray()
        var index = 0
        do {
          chars[index] = (chars[index].code xor (key xor STRING_MASK[index % 7])).toChar()
          index++
        } while (index < chars.size)
        target[count++] = String(chars).intern()
        offset += length
        if (offset >= packed.length) return count
        // After each segment, one char holds the length of the next segment; the loop ends once
        // the offset reaches the end of the blob.
        length = packed[offset].code
        offset++
      }
    }

    /**
     * The slot comes from the low 16 bits of id, key and a constant, and a cached result returns
     * at once. Otherwise, two rolling keys derived from seed xor key decode the even and odd
     * positions, each key updated from the char it just produced, and the interned result is
     * cached for later calls.
     */
    fun decrypt(id: Int, seed: Int, key: Int): String {
      val index = (id xor key xor 0xffffdc55.toInt()) and 0xffff
      DECRYPTED_STRINGS[index]?.let { return it }
      val chars = ENCRYPTED_STRINGS[index]!!.toCharArray()
      val shift = KEY_SUBSTITUTION[chars[0].code and 0xff]
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decrypted = String(chars).intern()
      DECRYPTED_STRINGS[index] = decrypted
      return decrypted
    }
  }
}
