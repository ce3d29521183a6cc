/*
 * Adds causality metadata to outgoing RPC call requests and makes the caller wait for the clock
 * that comes back with each result. interceptCallRequest runs withClock and then withPatchEngine.
 * Each one adds one metadata entry, or returns the request unchanged when it has nothing to add.
 * The metadata keys and log texts come from decodeString, which unmasks entries of a ten-slot
 * string table built in init and caches each result in decodedStrings. On a result,
 * interceptCallResult reads the returned clock and suspends until it is reached, turning a clock
 * timeout into RpcCausalityTimeout.
 */
package com.intellij.platform.kernel.frontend.split

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.rd.platform.codeWithMe.patchEngine.PatchEngineSynchronizationData
import com.jetbrains.rdclient.client.getFrontendSessionOrNull
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rhizomedb.DbContext
import fleet.kernel.TimedOutWaitingForClockException
import fleet.kernel.Transactor
import fleet.kernel.await
import fleet.kernel.db
import fleet.kernel.rebase.getClientClock
import fleet.rpc.client.RpcCausalityTimeout
import fleet.rpc.client.RpcInterceptor
import fleet.rpc.core.RpcMessage
import fleet.util.CompressedVectorClock
import fleet.util.WithoutCausalityContextElement
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers
import fleet.util.logging.loggerNameFromSource
import kotlin.coroutines.coroutineContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

internal object ClientCausalityRequestInterceptor : RpcInterceptor {
  /**
   * Masked strings indexed by slot, filled once in init and only read afterwards by decodeString.
   */
  private val encodedStrings: Array<String?>
  /**
   * Cache parallel to encodedStrings; a null slot means that entry has not been decoded yet.
   */
  private val decodedStrings: Array<String?>

  init {
    // The string table is packed into two masked blocks; every chunk after the first is preceded by its length
    val chunkKeys = intArrayOf(51, 126, 121, 42, 58, 29, 34)
    // Both blocks together must yield at most ten chunks, or count runs past the array.
    val strings = arrayOfNulls<String>(10)
    var count = 0
    for ((packed, firstLength, blockKey) in listOf(Triple("", 47, 74), Triple("", 29, 51))) {
      var offset = 0
      var length = firstLength
      while (true) {
        val chars = packed.substring(offset, offset + length).toCharArray()
        for (i in chars.indices) {
          // The mask is blockKey xor a chunk key chosen by position, so it repeats every seven
          // characters and restarts with each chunk.
          chars[i] = (chars[i].code xor (blockKey xor chunkKeys[i % 7])).toChar()
        }
        strings[count++] = String(chars).intern()
        offset += length
        if (offset >= packed.length) break
        // The length of the next chunk is stored as the code of one character, which is then
        // skipped.
        length = packed[offset].code
        offset++
      }
    }
    encodedStrings = strings
    decodedStrings = arrayOfNulls(10)
  }

  /**
   * Lookup table indexed by the low byte of a string's first character; it gives the shift
   * subtracted from both starting keys in decodeString.
   */
  private val charKeys: IntArray = intArrayOf(
    235, 56, 33, 245, 114, 70, 185, 44, 8, 154,
    187, 12, 203, 195, 253, 159, 124, 97, 134, 61,
    126, 149, 7, 78, 11, 47, 43, 118, 222, 183,
    248, 34, 254, 36, 137, 80, 3, 32, 218, 176,
    27, 110, 217, 77, 135, 160, 84, 131, 88, 221,
    179, 45, 213, 142, 74, 210, 186, 132, 166, 30,
    25, 230, 0, 81, 161, 242, 146, 127, 96, 21,
    128, 152, 140, 55, 85, 212, 238, 17, 24, 192,
    141, 50, 29, 73, 232, 171, 39, 66, 202, 104,
    92, 155, 20, 208, 215, 255, 172, 113, 153, 94,
    175, 67, 167, 216, 48, 191, 5, 105, 246, 13,
    157, 184, 189, 119, 117, 228, 247, 41, 198, 120,
    170, 241, 40, 37, 194, 252, 64, 225, 211, 206,
    219, 227, 38, 65, 49, 193, 101, 109, 236, 190,
    156, 86, 6, 75, 107, 173, 15, 18, 58, 22,
    19, 93, 201, 10, 145, 164, 116, 237, 123, 177,
    244, 214, 90, 98, 1, 95, 111, 197, 199, 71,
    51, 147, 89, 207, 229, 133, 162, 181, 63, 205,
    52, 143, 35, 28, 233, 100, 251, 82, 139, 196,
    234, 122, 87, 150, 23, 102, 106, 224, 136, 240,
    31, 239, 42, 144, 112, 226, 163, 108, 91, 53,
    59, 26, 151, 158, 148, 4, 178, 72, 250, 130,
    68, 62, 182, 57, 200, 129, 16, 168, 204, 249,
    115, 209, 99, 83, 138, 54, 180, 174, 223, 46,
    220, 125, 2, 79, 169, 60, 14, 9, 103, 188,
    231, 121, 243, 165, 76, 69,
  )

  private val clockSerializer: KSerializer<CompressedVectorClock?> = CompressedVectorClock.serializer().nullable
  private val patchEngineSerializer: KSerializer<PatchEngineSynchronizationData?> = PatchEngineSynchronizationData.serializer().nullable

  private val log: KLogger = KLoggers.logger(loggerNameFromSource {})

  /**
   * The clock entry is added first and the patch-engine entry second, so a request may carry
   * either, both or neither.
   */
  override suspend fun interceptCallRequest(request: RpcMessage.CallRequest): RpcMessage.CallRequest {
    return withPatchEngine(withClock(request))
  }

  private suspend fun withClock(request: RpcMessage.CallRequest): RpcMessage.CallRequest {
    // Callers that opt out of causality send the request without a clock.
    if (coroutineContext[WithoutCausalityContextElement] != null) {
      return request
    }

    // db() needs a bound DbContext; without one, no clock is attached.
    if (!DbContext.isBound()) return request
    // When the database has no client clock, the request is sent unchanged; otherwise the
    // compressed clock is encoded as JSON.
    return db().getClientClock()?.let { clock ->
      request.copy(meta = request.meta + (decodeString(1217378160 - 54207, 1217378160 - 50197, 58406042932069L.toInt()) to Json.encodeToJsonElement(clockSerializer, clock.compressed())))
    } ?: request
  }

  private fun withPatchEngine(
    request: RpcMessage.CallRequest,
  ): RpcMessage.CallRequest {
    val application = ApplicationManager.getApplication()

    // Without a live frontend session there is no request queue to synchronise with.
    val fs = getFrontendSessionOrNull(application) ?: return request

    if (fs.isDisposed) {
      return request
    }

    val asyncRequestExecutor = FrontendAsyncRequestExecutor.getInstance(fs)
    val lastQueuedRequest = asyncRequestExecutor.lastQueuedRequest
    // A value of -1 means nothing has been queued yet, so no patch-engine data is attached.
    if (lastQueuedRequest == -1L) {
      return request
    }
    val meta = PatchEngineSynchronizationData(lastQueuedRequest)
    return request.copy(meta = request.meta + (decodeString(-735695910 - 7652, -735695910 + 7373, 42490847165735L.toInt()) to Json.encodeToJsonElement(patchEngineSerializer, meta)))
  }

  override suspend fun interceptCallResult(displayName: String, result: RpcMessage.CallResult) {
    try {
      // If the result carries no clock there is nothing to wait for, and the method returns
      // immediately.
      val clock = result.meta[decodeString(-1555276620 + 9038, -1555276620 + 9800, 9811260567762L.toInt())]?.let {
        Json.decodeFromJsonElement(clockSerializer, it)
      } ?: return
      if (log.isTraceEnabled) {
        log.trace(decodeString(-1555276620 + 9037, -1555276620 + 39155, 9811260567762L.toInt()) + coroutineContext[Transactor] +
                  decodeString(-1555276620 + 9036, -1555276620 + 13444, 9811260567762L.toInt()) + clock)
      }
      // Suspends until the local state reaches the returned clock, so later code sees the server's
      // effects.
      clock.await()
    } catch (e: TimedOutWaitingForClockException) {
      if (log.isWarnEnabled) {
        log.warn(e, displayName + decodeString(-1555276620 + 9051, -1555276620 + 41607, 9811260567762L.toInt()))
      }
      // Only the clock timeout is converted, keeping the original as cause; decoding errors
      // propagate unchanged.
      throw RpcCausalityTimeout(decodeString(-1555276620 + 9050, -1555276620 + 37449, 9811260567762L.toInt()), e)
    }
  }

  // Unmasks an entry of the string table once and caches the result
  private fun decodeString(index: Int, seed: Int, key: Int): String {
    // The slot must come out within 0..9, since both tables hold ten entries.
    val slot = (index xor key xor 0xfffff0d5.toInt()) and 0xffff
    decodedStrings[slot]?.let { return it }
    val chars = encodedStrings[slot]!!.toCharArray()
    // Because the shift depends on the first masked character, each entry gets its own starting
    // keys for the same seed and key.
    val shift = charKeys[chars[0].code and 0xff]
    val mixed = seed xor key
    // Wraps into 0..255; for example, a low byte of 10 with a shift of 30 gives -20, which becomes
    // 236.
    var evenKey = (mixed and 0xff) - shift
    if (evenKey < 0) {
      evenKey += 256
    }
    // The odd-position key starts from the second-lowest byte of mixed.
    var oddKey = ((mixed and 0xffff) ushr 8) - shift
    if (oddKey < 0) {
      oddKey += 256
    }
    for (i in chars.indices) {
      if (i % 2 == 0) {
        chars[i] = (chars[i].code xor evenKey).toChar()
        // Rotates the key right by three bits within a byte, then mixes in the character just
        // decoded; for example, 1 becomes 32.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
      }
      else {
        chars[i] = (chars[i].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
      }
    }
    val decoded = String(chars).intern()
    decodedStrings[slot] = decoded
    return decoded
  }
}
