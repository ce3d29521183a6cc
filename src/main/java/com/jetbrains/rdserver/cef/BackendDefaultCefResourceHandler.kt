/*
 * Forwards a CEF browser request to a URLConnection and streams the response back to the browser.
 * processRequest opens the connection and copies the request's headers, method and body into it,
 * then calls callback.Continue. getResponseHeaders then reads headers, status, MIME type and
 * length from that same connection, and readResponse pulls body bytes from its input stream until
 * a read yields nothing. The connection field is the shared state, so processRequest must succeed
 * before the other methods run. A companion object decodes the log message strings from stored
 * tables and caches them.
 */
package com.jetbrains.rdserver.cef

import com.jetbrains.rd.platform.codeWithMe.cef.asByteArray
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import org.cef.callback.CefCallback
import org.cef.handler.CefResourceHandler
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse

class BackendDefaultCefResourceHandler : CefResourceHandler {
  /**
   * Assigned only in processRequest; getResponseHeaders and readResponse assume it is already set.
   */
  private lateinit var connection: URLConnection

  override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
    try {
      connection = URL(request.url).openConnection()
      connection.apply {
        val headers = HashMap<String, String>()
        request.getHeaderMap(headers)
        headers.forEach { setRequestProperty(it.key, it.value) }
        if (this is HttpURLConnection) {
          // Redirects are not followed, so a redirect response reaches the browser with its own
          // status and headers instead of being resolved by the connection.
          instanceFollowRedirects = false
          requestMethod = request.method
          // A body is sent only when the post data yields bytes, and doOutput must be set before
          // outputStream is opened.
          request.postData.asByteArray()?.let { bytes ->
            doOutput = true
            outputStream.buffered().use { it.write(bytes) }
          }
        }
      }
    }
    catch (e: IOException) {
      LOG.debug(decryptString(1048829273, 1048817356, 15808725798154L.toInt()) + request.url, e)
      // Returning false without calling Continue reports that the request was not handled.
      return false
    }

    callback.Continue()
    return true
  }

  override fun getResponseHeaders(response: CefResponse, responseLength: IntRef, redirectUrl: StringRef) {
    for (header in connection.headerFields) {
      // HttpURLConnection lists its status line under a null key, which is not a real header.
      if (header.key == null) continue
      // Repeated values for one header are joined with ", " into a single value, and the true
      // argument replaces any value already set.
      response.setHeaderByName(header.key, header.value.joinToString(), true)
    }

    // Non-HTTP connections report 200, while an HTTP connection whose status cannot be read
    // reports -1.
    response.status = (connection as? HttpURLConnection)?.let { httpUrlConnection ->
      try {
        httpUrlConnection.responseCode
      }
      catch (e: IOException) {
        LOG.debug(decryptString(-807224075, 807216307, 138650941467817L.toInt()), e)
        -1
      }
    } ?: 200

    // Parameters after ';' are dropped, so "text/html; charset=UTF-8" becomes "text/html".
    response.mimeType = connection.contentType?.substringBefore(';')
    // URLConnection gives -1 when the length is unknown.
    responseLength.set(connection.contentLength)
  }

  override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef, callback: CefCallback): Boolean {
    val read = try {
      connection.inputStream.read(dataOut, 0, bytesToRead)
    }
    catch (e: IOException) {
      LOG.debug(decryptString(1572256428, 1572255578, 121017721236213L.toInt()), e)
      -1
    }

    // A read of 0, end of stream (-1) or an IOException (mapped to -1) all end the response by
    // returning false.
    return if (read > 0) {
      bytesRead.set(read)
      true
    }
    else {
      false
    }
  }

  override fun cancel() {
    // Cancel can arrive before processRequest has assigned the connection.
    if (!::connection.isInitialized) return
    try {
      connection.inputStream.close()
    }
    catch (e: IOException) {
      // closing is best effort
    }
  }

  companion object {
    private val CHUNK_MASKS = intArrayOf(106, 11, 126, 84, 122, 15, 107)

    private val SHIFT_TABLE = intArrayOf(
      152, 34, 230, 215, 59, 206, 130, 7, 163, 177, 64, 5, 12, 51, 125, 160,
      54, 81, 155, 80, 55, 204, 170, 98, 159, 135, 252, 181, 165, 158, 179, 8,
      18, 62, 21, 180, 104, 140, 190, 255, 108, 166, 197, 121, 91, 194, 25, 50,
      70, 148, 169, 74, 193, 47, 84, 183, 82, 4, 65, 142, 77, 143, 211, 138,
      127, 38, 238, 94, 235, 223, 46, 154, 171, 45, 93, 210, 178, 251, 213, 188,
      187, 242, 186, 149, 68, 119, 53, 13, 220, 247, 150, 24, 0, 36, 63, 83,
      17, 48, 92, 1, 136, 87, 100, 105, 115, 42, 20, 244, 79, 241, 71, 39,
      222, 191, 133, 173, 240, 212, 237, 156, 117, 243, 110, 72, 200, 118, 126, 114,
      69, 90, 151, 14, 2, 113, 3, 40, 31, 111, 216, 234, 116, 167, 137, 253,
      217, 153, 101, 218, 146, 175, 58, 161, 15, 203, 49, 164, 9, 99, 11, 205,
      23, 73, 226, 231, 124, 29, 109, 56, 122, 145, 172, 95, 144, 254, 174, 131,
      246, 209, 112, 233, 67, 182, 228, 176, 196, 37, 141, 221, 185, 89, 128, 214,
      102, 236, 129, 61, 132, 227, 75, 189, 97, 147, 120, 44, 16, 192, 162, 229,
      207, 78, 199, 30, 139, 107, 103, 239, 202, 123, 168, 249, 57, 10, 198, 245,
      248, 219, 224, 35, 106, 22, 201, 76, 88, 32, 60, 33, 6, 225, 27, 66,
      41, 43, 86, 28, 26, 19, 250, 52, 134, 96, 157, 208, 85, 195, 232, 184
    )

    /**
     * Sixteen slots each: the first array is filled by init, and the second caches decoded results
     * by the same index.
     */
    private val encryptedStrings = arrayOfNulls<String>(16)
    private val decryptedStrings = arrayOfNulls<String>(16)

    // Unpacks the length-prefixed chunks of both segments, each segment with its own key
    init {
      var count = 0
      // Each segment starts with a chunk of the given length, and every later chunk is preceded by
      // one char holding its length. Each char is XORed with the segment key and a mask cycled
      // over CHUNK_MASKS; for example, position 8 uses mask 11, so with key 125 it is XORed with
      // 118.
      for ((packed, firstLength, segmentKey) in listOf(Triple("", 7, 125), Triple("", 8, 98))) {
        var offset = 0
        var length = firstLength
        while (true) {
          val chars = packed.substring(offset, offset + length).toCharArray()
          for (i in chars.indices) {
            chars[i] = (chars[i].code xor (segmentKey xor CHUNK_MASKS[i % CHUNK_MASKS.size])).toChar()
          }
          // count carries on across both segments, so the stored strings sit at consecutive
          // indices.
          encryptedStrings[count++] = String(chars).intern()
          offset += length
          if (offset >= packed.length) break
          length = packed[offset].code
          offset++
        }
      }
    }

    // Decodes a stored string once and caches the result
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      // The three arguments combine to pick the slot, and only the low 16 bits are kept.
      val index = (id xor key xor 0xffff9056.toInt()) and 0xffff
      decryptedStrings[index]?.let { return it }

      val chars = encryptedStrings[index]!!.toCharArray()
      // The first stored char selects a shift, which is subtracted modulo 256 from the low and
      // high bytes of seed xor key. For example, a low byte of 10 with a shift of 30 gives evenKey
      // 236.
      val shift = SHIFT_TABLE[chars[0].code and 0xff]
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256

      // Even and odd positions use separate keys. After each char is decoded, its key is rotated
      // right by 3 within 8 bits and XORed with the decoded char, so each output depends on the
      // previous one of the same parity.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }

      val result = String(chars).intern()
      decryptedStrings[index] = result
      return result
    }
  }
}
