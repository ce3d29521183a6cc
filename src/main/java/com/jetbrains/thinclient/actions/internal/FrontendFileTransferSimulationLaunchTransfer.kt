/*
 * Runs a simulated file transfer in either direction and shows each stage under a background
 * progress indicator. The work runs in the service's coroutine scope, and front2Back picks the
 * branch. On the sending side, the file produced by the first stage is sent and awaited, and it
 * then reaches fileTask whether the send succeeds or fails. On the receiving side, a request stage
 * may return a file, and only a returned file goes on to receivedFileTask. Each progress title is
 * a bundle key from FileTransferStrings.decode, which caches every result by its computed index.
 */
package com.jetbrains.thinclient.actions.internal

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.platform.codeWithMe.demo.FileTransferSimulationApi
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.diagnostics.ThinClientFileTransmission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Project-level service: launchTransfer returns at once, and failures inside the launched
 * coroutine reach coroutineScope rather than the caller.
 */
@Service(Service.Level.PROJECT)
internal class FrontendFileTransferSimulation(private val coroutineScope: CoroutineScope) {

  fun launchTransfer(
    project: Project,
    front2Back: Boolean,
    fileTransmissionService: ThinClientFileTransmission,
    request: FileTransmissionRequest,
    fileName: String,
    fileSize: Long,
  ) {
    coroutineScope.launch {
      if (front2Back) {
        // The value returned by this block becomes file, which the send and both fileTask calls
        // reuse.
        val file = withBackgroundProgress(
          project,
          PlatformFrontendSplitBundle.message(
            FileTransferStrings.decode(12713790 - 1448, -12713790 - -1064, FileTransferStrings.SEED)),
          cancellable = false,
        ) {
          fileSizeTask(fileSize)
        }
        try {
          // The call sits inside try, so a failure while starting the send also runs the catch
          // branch.
          val future = fileTransmissionService.sendFileAsync(file, request)
          // with makes the API instance the receiver, so this three-argument launchTransfer
          // resolves to its member and not to this method.
          with(FileTransferSimulationApi.getInstance()) {
            launchTransfer(true, fileName, fileSize)
          }
          // Because this stage is cancellable, a cancel makes awaitTask throw
          // CancellationException, which the Throwable catch also handles.
          withBackgroundProgress(
            project,
            PlatformFrontendSplitBundle.message(
              FileTransferStrings.decode(12713790 - 1447, 12713790 - 29897, FileTransferStrings.SEED)),
            cancellable = true,
          ) {
            awaitTask(future)
          }
        }
        catch (e: Throwable) {
          // clean up the file before passing the failure on
          withBackgroundProgress(
            project,
            PlatformFrontendSplitBundle.message(
              FileTransferStrings.decode(12713790 - 1449, -12713790 - -4022, FileTransferStrings.SEED)),
            cancellable = false,
          ) {
            fileTask(file)
          }
          // Rethrowing after fileTask keeps the failure, cancellation included, visible to the
          // coroutine.
          throw e
        }
        // This runs only when the send and await completed; if fileTask in the catch throws, its
        // exception replaces e.
        withBackgroundProgress(
          project,
          PlatformFrontendSplitBundle.message(
            FileTransferStrings.decode(12713790 - 1450, -12713790 - -28851, FileTransferStrings.SEED)),
          cancellable = false,
        ) {
          fileTask(file)
        }
      } else {
        // Receiving side: nameSizeTask runs before the request, and its result is discarded.
        withBackgroundProgress(
          project,
          PlatformFrontendSplitBundle.message(
            FileTransferStrings.decode(12713790 - 1452, 12713790 + 69, FileTransferStrings.SEED)),
          cancellable = false,
        ) {
          nameSizeTask(fileName, fileSize)
        }
        // This stage is cancellable, and its result may be null.
        val file = withBackgroundProgress(
          project,
          PlatformFrontendSplitBundle.message(
            FileTransferStrings.decode(12713790 - 1451, -12713790 - -907, FileTransferStrings.SEED)),
          cancellable = true,
        ) {
          transmissionRequestTask(fileTransmissionService, request)
        }
        if (file != null) {
          // This uses the same decode arguments as the catch branch, so both titles come from the
          // same key index.
          withBackgroundProgress(
            project,
            PlatformFrontendSplitBundle.message(
              FileTransferStrings.decode(12713790 - 1449, -12713790 - -4022, FileTransferStrings.SEED)),
            cancellable = false,
          ) {
            receivedFileTask(file)
          }
        }
      }
    }
  }
}

/**
 * Holds the encoded message keys of the transfer coroutine and decodes them on first use.
 */
private object FileTransferStrings {
  /**
   * toInt keeps only the low 32 bits of the Long.
   */
  val SEED: Int = 13902821825548L.toInt()

  /**
   * unpack cycles these seven masks by character position within each chunk.
   */
  private val CHUNK_MASKS = intArrayOf(60, 41, 93, 73, 58, 8, 44)

  /**
   * decode indexes this table by a value masked to 0..255, so it must keep 256 entries.
   */
  private val SHIFTS = intArrayOf(
    90, 104, 22, 204, 79, 99, 10, 88, 83, 227,
    109, 27, 202, 152, 5, 237, 215, 36, 49, 7,
    67, 181, 137, 21, 174, 249, 123, 41, 19, 200,
    120, 205, 57, 84, 115, 119, 73, 176, 217, 230,
    246, 177, 225, 232, 243, 130, 85, 70, 118, 235,
    107, 51, 209, 112, 25, 81, 96, 213, 160, 184,
    93, 113, 254, 42, 11, 111, 126, 44, 206, 250,
    144, 170, 37, 24, 163, 253, 80, 222, 188, 77,
    191, 229, 212, 196, 139, 179, 241, 194, 233, 63,
    53, 216, 221, 106, 189, 132, 28, 165, 121, 66,
    166, 124, 48, 105, 110, 125, 208, 143, 193, 136,
    138, 122, 145, 32, 180, 182, 97, 238, 156, 198,
    43, 242, 13, 50, 255, 4, 173, 40, 47, 252,
    114, 220, 20, 161, 30, 195, 86, 219, 6, 147,
    87, 185, 236, 223, 149, 167, 35, 116, 133, 211,
    59, 58, 94, 154, 82, 240, 31, 101, 218, 128,
    187, 33, 157, 62, 72, 74, 150, 162, 169, 245,
    175, 102, 16, 210, 134, 64, 34, 234, 61, 164,
    168, 231, 247, 103, 197, 54, 60, 248, 148, 158,
    142, 224, 68, 172, 69, 131, 17, 228, 26, 52,
    159, 91, 100, 23, 9, 146, 207, 140, 65, 192,
    89, 151, 186, 135, 129, 38, 76, 14, 141, 78,
    8, 12, 203, 127, 3, 1, 178, 29, 201, 92,
    244, 46, 98, 0, 15, 55, 56, 95, 226, 190,
    153, 251, 71, 171, 239, 199, 75, 2, 214, 155,
    39, 45, 183, 108, 117, 18,
  )

  /**
   * The second unpack call starts at the count returned by the first, so together they fill the
   * seven slots in order.
   */
  private val encoded: Array<String?> = arrayOfNulls<String>(7).also { strings ->
    val count = unpack(strings, 0, "", 32, 89)
    unpack(strings, count, "", 35, 104)
  }

  /**
   * Filled lazily by decode; a null slot means that index has not been decoded yet.
   */
  private val decoded = arrayOfNulls<String>(7)

  // Each blob is a sequence of chunks; the char after a chunk gives the length of the next one.
  private fun unpack(target: Array<String?>, start: Int, blob: String, firstChunkLength: Int, key: Int): Int {
    var count = start
    var position = 0
    var chunkLength = firstChunkLength
    while (true) {
      val chars = blob.substring(position, position + chunkLength).toCharArray()
      for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor CHUNK_MASKS[i % 7])).toChar()
      }
      target[count++] = String(chars).intern()
      position += chunkLength
      // Returns the next free slot index, which the caller uses as the start for the next blob.
      if (position >= blob.length) return count
      chunkLength = blob[position].code
      position++
    }
  }

  fun decode(id: Int, salt: Int, seed: Int): String {
    // The masked result must fall in 0..6, or the array access throws.
    val index = (id xor seed xor 0x659a) and 0xffff
    decoded[index]?.let { return it }
    val chars = encoded[index]!!.toCharArray()
    // The first encoded character selects the shift from SHIFTS.
    val shift = SHIFTS[chars[0].code and 0xff]
    val mixed = salt xor seed
    // Each key is one byte of salt xor seed minus the shift, wrapped into 0..255; for example, a
    // low byte of 16 with a shift of 20 gives -4, then 252.
    var evenKey = (mixed and 0xff) - shift
    if (evenKey < 0) evenKey += 256
    var oddKey = ((mixed and 0xffff) ushr 8) - shift
    if (oddKey < 0) oddKey += 256
    for (i in chars.indices) {
      if (i % 2 == 0) {
        chars[i] = (chars[i].code xor evenKey).toChar()
        // The key is rotated right by 3 within 8 bits and then xored with the decoded character,
        // so characters must be processed in order; for example, key 1 rotates to 32.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
      }
      else {
        chars[i] = (chars[i].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
      }
    }
    // Interning and caching mean repeated calls return the same instance.
    return String(chars).intern().also { decoded[index] = it }
  }
}
