/*
 * Serves CEF resource requests by forwarding them over an rd model and streaming the answer back
 * to the browser. processRequest starts a remote resourceRequest and, once the response model
 * arrives, lets CEF continue. CEF then calls getResponseHeaders, which copies status, headers,
 * length and redirect from that model, and then calls readResponse repeatedly. readResponse drains
 * a fixed-size ByteBuffer and, when it is empty, asks the response's nextDataChunk for more,
 * resuming CEF through the callback. Both remote calls share one lifetime that cancel terminates,
 * and their results are handled on the supplied scheduler.
 */
package com.jetbrains.thinclient.cef

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.RdCefBrowser
import com.jetbrains.rd.ide.model.RdCefFrame
import com.jetbrains.rd.ide.model.RdCefResourceRequest
import com.jetbrains.rd.ide.model.RdCefResponse
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.string.printToString
import java.nio.ByteBuffer
import org.cef.callback.CefCallback
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefResourceHandler
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse

/**
 * One instance handles a single request; browserId and requestId are used only as prefixes in
 * debug log lines.
 */
internal class FrontendCefResourceHandler(
    private val browserId: Int,
    private val model: RdCefBrowser,
    private val frame: RdCefFrame?,
    private val requestId: Long,
    private val callbackScheduler: IScheduler
) : CefResourceHandler {

    private val lifetime = LifetimeDefinition()
    /**
     * Buffer size in bytes: shl(10) multiplies the registry integer by 1024, so a registry value
     * of 16 gives 16384 bytes per chunk request.
     */
    private val packetSize: Int = Registry.intValue(decodeString(-1269891112, 1269899211, 104787342165205L.toInt()), 16, 1, 1024).shl(10)
    /**
     * Flipping a fresh buffer sets its limit to zero, so remaining() is 0 and the first
     * readResponse call goes straight to fetching a chunk.
     */
    private val buffer: ByteBuffer = ByteBuffer.allocate(packetSize).flip()

    /**
     * Set only by a successful resourceRequest result; getResponseHeaders and readResponse read
     * it, so they must not run before CEF has been told to continue.
     */
    private lateinit var responseModel: RdCefResponse

    /**
     * Becomes true once a received chunk leaves the buffer partly empty; after the buffer then
     * drains, readResponse reports the end of data.
     */
    private var eof: Boolean = false

    override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
        log { decodeString(-2120410000, 2120385788, 81353150130031L.toInt()) + request }
        val rdRequest = RdCefResourceRequest(request.toModel(), frame)
        // The result arrives asynchronously on callbackScheduler; until then CEF waits, and
        // Continue or cancel on the callback decides whether header retrieval proceeds.
        model.resourceRequest.startAndAdviseOn(lifetime, callbackScheduler, rdRequest) { it ->
            when (val result = it) {
                is RdTaskResult.Success -> {
                    responseModel = result.value
                    log { decodeString(207567569, -207574432, 31989123989967L.toInt()) + responseModel.printToString() }
                    // status < 0 means we have error
                    if (responseModel.status < 0) {
                        callback.cancel()
                    }
                    else {
                        callback.Continue()
                    }
                }
                is RdTaskResult.Cancelled -> {
                    log { decodeString(73827527, 73832460, 72735345016794L.toInt()) }
                    callback.cancel()
                }
                is RdTaskResult.Fault -> {
                    log { decodeString(-910167471, 910182857, 100192086886733L.toInt()) }
                    callback.cancel()
                }
            }
        }
        // Returning true tells CEF this handler takes the request and will report readiness
        // through the callback.
        return true;
    }

    override fun getResponseHeaders(response: CefResponse, responseLengthRef: IntRef, redirectUrlRef: StringRef) {
        log { decodeString(-50369205, -50378292, 53815889827409L.toInt()) }

        // Fields are copied one to one; the header list becomes a map, so a repeated header name
        // keeps only its last value.
        response.error = CefLoadHandler.ErrorCode.findByCode(responseModel.errorCode)
        response.status = responseModel.status
        response.statusText = responseModel.statusText
        response.mimeType = responseModel.mimeType
        response.setHeaderMap(responseModel.headers.associate { header -> header.name to header.value })
        responseLengthRef.set(responseModel.length)
        redirectUrlRef.set(responseModel.redirectUrl)
    }

    override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef, callback: CefCallback): Boolean {
        val toReadTotal = buffer.remaining()

        if (toReadTotal > 0) {
            // Copies at most what CEF asked for; with 16384 bytes buffered and bytesToRead of
            // 4096, four calls drain the buffer before a new chunk is requested.
            val toRead = bytesToRead.coerceAtMost(toReadTotal)
            buffer.get(dataOut, 0, toRead)
            bytesRead.set(toRead)
            log {
                decodeString(-148257315, -148249258, 35901483368132L.toInt()) + toRead +
                    decodeString(-148257316, -148272458, 35901483368132L.toInt())
            }
            return true
        }

        // Zero bytes with a true return means data will arrive later through the callback; with a
        // false return it marks the end of the response.
        bytesRead.set(0)

        if (eof) {
            log { decodeString(-31979939, 31949185, 14439648099658L.toInt()) }
            return false
        }

        // clear resets position to 0 and limit to capacity so the next chunk is written from the
        // start; this runs only once all buffered bytes are consumed.
        buffer.clear()
        log { decodeString(-1919322496, 1919343722, 70091946921366L.toInt()) }
        val nextDataChunkRequest = responseModel.nextDataChunk
        // Asks for at most the buffer capacity so the received chunk fits into the buffer.
        nextDataChunkRequest.startAndAdviseOn(lifetime, callbackScheduler, buffer.capacity()) { it ->
            when (val result = it) {
                is RdTaskResult.Success -> {
                    buffer.put(result.value)
                    // A chunk shorter than the capacity is taken as the last one: with capacity
                    // 16384 and 5000 bytes received, 11384 remain, so eof becomes true. A chunk
                    // that fills the buffer exactly leaves eof false, so one more chunk is
                    // requested.
                    eof = buffer.hasRemaining()
                    // flip sets the limit to the bytes just written and the position to 0,
                    // switching the buffer back to reading for the next readResponse call.
                    buffer.flip()
                    log { decodeString(-948159835, 948159744, 104942282752432L.toInt()) + eof }
                    callback.Continue()
                }
                is RdTaskResult.Cancelled -> {
                    log { decodeString(846194372, 846170583, 26698362887632L.toInt()) }
                    callback.cancel()
                }
                is RdTaskResult.Fault -> {
                    log { decodeString(124761932, -124747798, 12575789010015L.toInt()) }
                    callback.cancel()
                }
            }
        }
        // True with bytesRead 0 keeps the read pending until callback.Continue makes CEF call
        // readResponse again.
        return true
    }

    override fun cancel() {
        log { decodeString(-1850170094, 1850167310, 38743049821699L.toInt()) }
        // Both remote calls were started with this lifetime, so terminating it ends them together
        // with their result handlers.
        lifetime.terminate()
    }

    /**
     * Takes a lambda so the message is built only when debug logging is enabled.
     */
    private fun log(messageProvider: () -> String){
        if (LOG.isDebugEnabled) {
            val message = messageProvider();

            LOG.debug(decodeString(1639096701, -1639096883, 6267996396159L.toInt()) + browserId +
                decodeString(1639096702, 1639089787, 6267996396159L.toInt()) + requestId +
                decodeString(1639096703, 1639108104, 6267996396159L.toInt()) + message)
        }
    }
}

private val LOG = logger<FrontendCefResourceHandler>()

// Per-position keys used to unpack the encoded string table
private val SEGMENT_KEYS = intArrayOf(90, 69, 43, 120, 55, 86, 8)

// Substitution table that derives the per-string key from the first encoded character
private val KEY_TABLE = intArrayOf(
    226, 53, 8, 217, 170, 18, 144, 248, 81, 154, 25, 129, 210, 237, 202, 172,
    184, 111, 200, 114, 208, 152, 34, 185, 40, 169, 108, 55, 21, 211, 96, 91,
    142, 180, 45, 9, 190, 128, 117, 61, 143, 49, 196, 43, 233, 242, 232, 5,
    198, 151, 72, 44, 135, 24, 131, 188, 41, 218, 178, 159, 93, 29, 173, 168,
    107, 203, 165, 46, 175, 130, 220, 124, 255, 227, 27, 59, 207, 80, 103, 30,
    246, 239, 230, 109, 145, 194, 216, 127, 39, 102, 140, 176, 15, 78, 22, 121,
    133, 244, 224, 177, 51, 32, 179, 50, 134, 79, 249, 116, 247, 112, 223, 148,
    126, 136, 234, 241, 19, 100, 212, 119, 90, 137, 63, 89, 164, 197, 183, 42,
    16, 52, 106, 83, 195, 156, 201, 219, 76, 231, 92, 253, 132, 77, 160, 31,
    110, 37, 215, 95, 192, 54, 141, 13, 64, 240, 120, 71, 204, 167, 171, 38,
    238, 157, 214, 47, 65, 23, 35, 1, 97, 69, 186, 11, 236, 139, 147, 48,
    191, 28, 58, 222, 189, 6, 225, 87, 2, 213, 62, 187, 17, 206, 162, 84,
    104, 66, 209, 20, 73, 199, 161, 221, 146, 36, 115, 243, 82, 68, 14, 251,
    193, 57, 252, 7, 74, 60, 158, 10, 98, 245, 67, 70, 235, 229, 105, 125,
    85, 155, 33, 101, 56, 254, 181, 113, 99, 75, 228, 150, 0, 250, 26, 94,
    88, 122, 86, 3, 123, 149, 118, 153, 174, 12, 4, 182, 138, 163, 166, 205
)

// Encoded string constants, unpacked from length-prefixed segments
private val encodedStrings: Array<String?> = arrayOfNulls<String>(31).also { strings ->
    var count = 0
    // Each entry holds segment data, a key applied to every character, and the length of the first
    // segment; segments fill the array slots in order across both entries.
    for ((data, dataKey, firstLength) in listOf(Triple("", 103, 5), Triple("", 55, 2))) {
        var pos = 0
        var length = firstLength
        while (true) {
            val chars = data.substring(pos, pos + length).toCharArray()
            var i = 0
            do {
                // Every character is XORed with dataKey combined with the SEGMENT_KEYS entry for
                // its position, the seven keys repeating every seven characters.
                chars[i] = (chars[i].code xor (dataKey xor SEGMENT_KEYS[i % 7])).toChar()
                i++
            } while (i < chars.size)
            strings[count++] = String(chars).intern()
            pos += length
            if (pos >= data.length) break
            // After each segment the next character's code gives the following segment's length
            // and is skipped; the loop ends when a segment reaches the end of the data.
            length = data[pos].code
            pos++
        }
    }
}

/**
 * A slot stays null until decodeString first asks for it, after which the interned result is
 * returned without recomputing.
 */
private val decodedStrings: Array<String?> = arrayOfNulls<String>(31)

// Decodes the string constant selected by the given codes and caches the result
private fun decodeString(code: Int, key: Int, seed: Int): String {
    // The slot index is the low 16 bits of code, seed and a fixed mask XORed together, and must
    // fall within the 31 slots.
    val slot = (code xor seed xor 0x7b0f) and 0xffff
    if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The first character selects a KEY_TABLE value that is subtracted, wrapping modulo 256,
        // from both starting keys.
        val shift = KEY_TABLE[chars[0].code and 0xff]
        // The low byte of this value starts the key for even positions and the next byte starts
        // the key for odd positions.
        val mixed = key xor seed
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
            evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
            oddKey += 256
        }
        for (i in chars.indices) {
            if (i % 2 == 0) {
                chars[i] = (chars[i].code xor evenKey).toChar()
                // Each key is rotated right by three bits within a byte and XORed with the
                // character just produced, so every character depends on the earlier ones at the
                // same parity.
                evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
            } else {
                chars[i] = (chars[i].code xor oddKey).toChar()
                oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
            }
        }
        decodedStrings[slot] = String(chars).intern()
    }
    return decodedStrings[slot]!!
}
