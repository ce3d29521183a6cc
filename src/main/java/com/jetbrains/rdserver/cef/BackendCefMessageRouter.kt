/*
 * Routes browser queries arriving as model objects to registered message router handlers and turns
 * each handler's answer into a model response. A handler list and a map of pending callbacks per
 * handler are the shared state. handleQuery registers a callback while it suspends, and
 * removeHandler and cancelPending cancel those callbacks. Each pending callback is removed again
 * when its await ends. Log text and messages are produced by decodeString from a string table
 * built once in the companion object.
 */
package com.jetbrains.rdserver.cef

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.containers.MultiMap
import com.jetbrains.rd.ide.model.RdCefQuery
import com.jetbrains.rd.ide.model.RdCefQueryFailure
import com.jetbrains.rd.ide.model.RdCefQueryResponse
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import org.cef.browser.CefBrowser
import org.cef.browser.CefMessageRouter
import org.cef.handler.CefMessageRouterHandler

/**
 * Package-wide logger; the code here writes to it only when debug logging is enabled.
 */
internal val LOG = Logger.getInstance(BackendCefMessageRouter::class.java)

class BackendCefMessageRouter(config: CefMessageRouter.CefMessageRouterConfig?) : CefMessageRouter(config) {
  // Copy-on-write lets handleQuery iterate over a snapshot while handlers are added or removed
  // concurrently, without a ConcurrentModificationException.
  private val handlers = CopyOnWriteArrayList<CefMessageRouterHandler>()
  // Each access to this map in this class happens inside synchronized(pendingQueries).
  private val pendingQueries = MultiMap<CefMessageRouterHandler, CompletableCefQueryCallback>()

  override fun dispose() {}

  // Passing first = true puts the handler at index 0, so handleQuery consults it before all
  // earlier ones; duplicates are accepted and the result is always true.
  override fun addHandler(handler: CefMessageRouterHandler, first: Boolean): Boolean {
    if (!first) {
      handlers.add(handler)
    } else {
      handlers.add(0, handler)
    }
    return true
  }

  override fun removeHandler(handler: CefMessageRouterHandler): Boolean {
    val result = handlers.remove(handler)
    // An unknown handler returns false and leaves pending queries untouched.
    if (!result) return result

    synchronized(pendingQueries) {
      // Only cancels the callbacks; their entries are dropped by handleQuery's finally block, not
      // here.
      for (callback in pendingQueries[handler]) {
        callback.cancel(decodeString(-336718830 - 19097, -336718830 - 27164, 48558563522408L.toInt()))
      }
    }

    return result
  }

  override fun cancelPending(browser: CefBrowser?, handler: CefMessageRouterHandler?) {
    synchronized(pendingQueries) {
      for (entry in pendingQueries.entrySet()) {
        // A null handler or browser acts as a wildcard, so cancelPending(b, null) cancels b's
        // queries under every handler.
        if (handler != null && handler != entry.key) {
          continue
        }

        for (callback in entry.value) {
          if (browser != null && browser != callback.browser) {
            continue
          }

          callback.cancel(decodeString(278785890 + 40250, 278785890 + 37550, 66460602774152L.toInt()))
        }
      }
    }
  }

  // Handlers are asked in list order, and the first whose onQuery returns true owns the query, so
  // later handlers never see it. With no taker the result is a failure with code -1.
  suspend fun handleQuery(browser: CefBrowser, query: RdCefQuery): RdCefQueryResponse? {
    log(browser, query) {
      decodeString(-1998555360 - 22622, -1998555360 - 5062, 96080714801371L.toInt()) + query.persistent +
        decodeString(-1998555360 - 22619, 1998555360 - 1393, 96080714801371L.toInt()) + query.request
    }
    val frame = query.frame.fromModel()
    for (handler in handlers) {
      // A fresh callback per attempt, bound to the browser so cancelPending can filter by it.
      val callback = CompletableCefQueryCallback(browser)
      if (handler.onQuery(browser, frame, query.queryId, query.request, query.persistent, callback)) {
        log(browser, query) { decodeString(-1626185490 - 60638, -1626316560 + 53564, 71346370464271L.toInt()) + handler }
        // Registered only after the handler accepted, so only owned queries can be cancelled.
        synchronized(pendingQueries) {
          pendingQueries.putValue(handler, callback)
        }

        val response = try {
          callback.await()
        } catch (e: CancellationException) {
          handler.onQueryCanceled(browser, frame, query.queryId)
          log(browser, query) { decodeString(-1092075240 + 38357, 1092075240 - 33647, 17402115451121L.toInt()) }
          throw e
        } catch (e: OurCancellationException) {
          handler.onQueryCanceled(browser, frame, query.queryId)
          log(browser, query) { decodeString(351267600 - 14718, 351267600 + 3868, 78924670275471L.toInt()) + e.message }
          return RdCefQueryFailure(-1, e.message)
        } finally {
          synchronized(pendingQueries) {
            pendingQueries.remove(handler, callback)
          }
        }
        log(browser, query) { decodeString(355986120 - 37158, 355986120 - 42022, 55594412631968L.toInt()) + response }
        return response
      }
    }

    log(browser, query) { decodeString(465036360 + 64753, -465036360 - 50552, 111429096628026L.toInt()) }
    return RdCefQueryFailure(-1, null)
  }

  // messageProvider runs only when debug logging is enabled, so building strings such as the
  // request text is skipped otherwise.
  private fun log(browser: CefBrowser, query: RdCefQuery, messageProvider: () -> String) {
    if (LOG.isDebugEnabled) {
      LOG.debug(decodeString(182187300 - 20085, 182187300 + 1098, 90001221851317L.toInt()) + browser.identifier +
                decodeString(182187300 - 20086, 182187300 + 1049, 90001221851317L.toInt()) + query.queryId +
                decodeString(182187300 - 20087, -182187300 + 1151, 90001221851317L.toInt()) + messageProvider())
    }
  }

  companion object {
private val CHUNK_KEYS = intArrayOf(74, 7, 98, 41, 63, 1, 26)

private val encodedStrings: Array<String?>

private val decodedStrings: Array<String?>

    // Builds the encoded string table from two length-prefixed blobs
    init {
      val strings = arrayOfNulls<String>(18)
      var count = 0
      var blob = ""
      var blobLength = blob.length
      var chunkLength = 7
      var offset = -1
      var key = 63
      var secondBlob = false
      while (true) {
        offset++
        val chars = blob.substring(offset, offset + chunkLength).toCharArray()
        for (j in chars.indices) {
          // Each character is XORed with the pass key combined with one of the seven chunk keys,
          // cycling by position.
          chars[j] = (chars[j].code xor (key xor CHUNK_KEYS[j % 7])).toChar()
        }
        strings[count++] = String(chars).intern()
        offset += chunkLength
        if (offset < blobLength) {
          // The character right after a chunk gives the length of the next chunk.
          chunkLength = blob[offset].code
          continue
        }
        // The second pass uses key 55 and a first chunk length of 17, then the loop stops.
        if (secondBlob) break
        blob = ""
        blobLength = blob.length
        chunkLength = 17
        offset = -1
        key = 55
        secondBlob = true
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(18)
    }

// Decodes an entry of the string table once and caches the result
private fun decodeString(enc: Int, mask: Int, cache: Int): String {
    // The slot index is the low 16 bits of enc xor cache xor 0x3e12 and must fall inside the 18
    // slots.
    val index = (enc xor cache xor 0x3e12) and 0xffff
    if (decodedStrings[index] == null) {
        val charArray = encodedStrings[index]!!.toCharArray()
        var k1 = CHAR_TABLE.getOrElse(charArray[0].code and 0xff) { 0x48 }
        // Two byte keys come from the low and the second byte of mask xor cache, less k1, wrapped
        // into 0..255; for example a low byte of 10 with k1 = 20 gives j0 = 246.
        val l = mask xor cache
        var j0 = ((l and 255) - k1).let { if (it < 0) it + 256 else it }
        var j1 = (((l and 65535) ushr 8) - k1).let { if (it < 0) it + 256 else it }
        for (i in charArray.indices) {
            // Even positions use j0 and odd positions use j1. After each character its key is
            // rotated within a byte and XORed with the decoded character.
            if (i % 2 == 0) {
                charArray[i] = (charArray[i].code xor j0).toChar()
                j0 = ((j0 shl 5 or (j0 ushr 3)) xor charArray[i].code) and 0xff
            } else {
                charArray[i] = (charArray[i].code xor j1).toChar()
                j1 = ((j1 shl 5 or (j1 ushr 3)) xor charArray[i].code) and 0xff
            }
        }
        decodedStrings[index] = String(charArray).intern()
    }
    return decodedStrings[index]!!
}

/**
 * Indexed by the low byte of the first encoded character; an index past the end falls back to
 * 0x48.
 */
private val CHAR_TABLE = intArrayOf(62, 83, 138, 30, 24, 74, 40, 29, 202, 197, 22, 154, 35, 69, 225, 3, 135, 9, 106, 195, 170, 201, 158, 46, 199, 124, 34, 66, 218, 16, 43, 246, 8, 75, 80, 11, 116, 166, 183, 150, 112, 214, 198, 230, 233, 255, 212, 211, 38, 57, 143, 207, 103, 23, 177, 110, 180, 185, 181, 186, 249, 18, 7, 128, 169, 223, 210, 28, 47, 220, 173, 118, 65, 49, 192, 159, 244, 108, 228, 41, 96, 113, 242, 93, 71, 20, 179, 44, 54, 42, 231, 194, 213, 147, 134, 52, 78, 77, 139, 115, 224, 193, 70, 126, 229, 227, 236, 241, 14, 10, 136, 89, 36, 125, 176, 144, 188, 164, 226, 82, 178, 157, 132, 152, 12, 61, 0, 209, 221, 219, 215, 56, 101, 21, 165, 67, 1, 190, 141, 137, 6, 171, 250, 100, 253, 175, 239, 85, 196, 222, 59, 102, 243, 111, 92, 60, 251, 172, 206, 217, 86, 5, 174, 2, 131, 79, 148, 203, 48, 248, 235, 58, 53, 31, 68, 200, 129, 76, 191, 140, 240, 90, 161, 133, 98, 32, 63, 25, 107, 97, 232, 146, 33, 91, 105, 168, 39, 73, 64, 45, 234, 153, 99, 4, 237, 117, 27, 127, 187, 17, 109, 208, 84, 122, 130, 245, 167, 142, 216, 55, 123, 151, 163, 95, 247, 120, 182, 81, 13, 15, 238, 162, 121, 26, 104, 184, 119, 94, 189, 37, 88, 114, 155, 156, 145, 51, 204, 19, 50, 160, 254, 149, 252, 205, 87)
  }
}
