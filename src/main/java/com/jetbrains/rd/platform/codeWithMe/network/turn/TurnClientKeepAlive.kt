/*
 * Keeps a TURN relay allocation and its channel bindings from expiring by waking every
 * refreshDelay milliseconds while the given lifetime is alive. Each pass reads the client's
 * current allocation and skips the pass if there is none or its own lifetime has ended. Otherwise
 * it refreshes the allocation when it reports a refresh is due, then rebinds each peer channel
 * that reports the same. Log text comes from a packed string table in the companion, decoded on
 * first use and cached by slot. A failure inside one pass is logged and the loop carries on.
 */
package com.jetbrains.rd.platform.codeWithMe.network.turn

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import kotlinx.coroutines.delay
import org.ice4j.Transport
import org.ice4j.TransportAddress
import java.util.concurrent.CancellationException

/**
 * A component that performs allocation & bindings refresh once in a specific delay ([refreshDelay]).
 */
internal class TurnClientKeepAlive(
  private val client: TurnClient,
  private val lifetime: Lifetime,
  private val refreshDelay: Long,
) {
  /**
   * Shared by all instances, so the packed table is built once when the companion is first used.
   */
  companion object {
    private val logger: Logger get() = TurnClient.logger

    /**
     * Its low 32 bits, taken by toInt(), are the salt passed to every decryptString call below.
     */
    private const val STRINGS_KEY = 131173838226282L

    /**
     * Cycled every seven characters of a chunk (j % 7) and combined with the block's key.
     */
    private val CHUNK_MASK = intArrayOf(67, 102, 33, 76, 73, 23, 36)

    /**
     * Holds 256 entries, so any low byte of a packed string's first character indexes it; the
     * entry is subtracted from both rolling keys.
     */
    private val KEY_TABLE = intArrayOf(
      91, 249, 158, 22, 220, 25, 103, 104, 160, 232,
      77, 41, 224, 155, 129, 156, 229, 189, 146, 109,
      188, 38, 71, 163, 33, 246, 176, 29, 35, 66,
      235, 185, 187, 221, 130, 76, 80, 48, 67, 75,
      44, 94, 32, 4, 19, 102, 11, 194, 234, 213,
      200, 74, 171, 12, 96, 219, 43, 100, 212, 5,
      147, 95, 72, 196, 215, 140, 230, 58, 69, 101,
      226, 166, 255, 137, 34, 42, 239, 124, 175, 116,
      225, 10, 97, 106, 250, 83, 193, 24, 151, 168,
      45, 161, 70, 87, 253, 90, 191, 46, 57, 148,
      201, 60, 18, 132, 251, 170, 39, 241, 206, 233,
      254, 247, 53, 174, 13, 16, 216, 190, 223, 238,
      208, 243, 6, 7, 162, 136, 61, 89, 63, 21,
      54, 121, 252, 93, 154, 205, 204, 112, 145, 50,
      108, 79, 149, 105, 139, 125, 114, 181, 8, 99,
      242, 14, 169, 248, 40, 195, 55, 214, 123, 159,
      209, 150, 197, 20, 47, 134, 78, 203, 113, 92,
      211, 153, 164, 138, 128, 227, 82, 240, 178, 202,
      210, 165, 88, 49, 222, 207, 118, 119, 199, 135,
      198, 236, 177, 152, 73, 157, 131, 172, 52, 245,
      186, 98, 183, 141, 85, 51, 15, 237, 167, 37,
      2, 1, 127, 120, 3, 27, 81, 59, 179, 23,
      142, 111, 56, 184, 144, 122, 28, 218, 231, 0,
      30, 107, 192, 84, 173, 115, 217, 117, 36, 31,
      17, 65, 180, 133, 9, 110, 228, 64, 143, 68,
      86, 126, 62, 182, 26, 244,
    )

    /**
     * decryptedStrings caches decoded text under the same slot numbers as this array.
     */
    private val encryptedStrings: Array<String?> = unpackStrings()
    private val decryptedStrings = arrayOfNulls<String>(14)

    // Splits two blocks of length-prefixed chunks into separate strings, each chunk masked with the block's key.
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(14)
      var count = 0
      var data = ""
      // Each later chunk's length is read from the character just after the previous chunk, and
      // position++ then steps past that length character.
      var chunkLength = '8'.code
      var position = -1
      var key = 52
      var lastBlock = false
      while (true) {
        position++
        val chars = data.substring(position, position + chunkLength).toCharArray()
        var j = 0
        do {
          chars[j] = (chars[j].code xor (key xor CHUNK_MASK[j % 7])).toChar()
          j++
        } while (j < chars.size)
        strings[count++] = String(chars).intern()
        position += chunkLength
        if (position < data.length) {
          chunkLength = data[position].code
          continue
        }
        if (lastBlock) {
          return strings
        }
        data = ""
        // The second block uses '=' as its first length and 93 as its key; the method returns
        // after that block's last chunk.
        chunkLength = '='.code
        position = -1
        key = 93
        lastBlock = true
      }
    }

    // Decodes a packed string lazily and caches the result; even and odd characters use separate rolling keys.
    private fun decryptString(index: Int, keyMix: Int, salt: Int): String {
      // Callers must choose index and salt so this slot falls within 0..13, or the array access
      // throws.
      val slot = (index xor salt xor 0x3ced) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        val seed = KEY_TABLE[chars[0].code and 0xff]
        val mixed = keyMix xor salt
        // Both keys subtract the table seed and wrap into 0..255, e.g. a low byte of 10 with seed
        // 30 gives -20 + 256 = 236.
        var evenKey = (mixed and 0xff) - seed
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - seed
        if (oddKey < 0) {
          oddKey += 256
        }
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // Rotates the key right by three bits within one byte, e.g. 1 becomes 32, then mixes
            // in the just-decoded character, so each key depends on all earlier output at its
            // parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }

  /**
   * Suspends until the lifetime ends or the coroutine is cancelled; the client's keep-alive flag
   * is set on entry.
   */
  suspend fun run() {
    client.isKeepAliveThreadRunning.set(true)
    logger.info(decryptString(1242054535, -1242062270, STRINGS_KEY.toInt()))

    try {
      while (lifetime.isAlive) {
        // The wait comes first, so the first refresh happens one refreshDelay after start;
        // cancellation during the wait surfaces as CancellationException, handled below.
        delay(refreshDelay)

        logger.debug { decryptString(1242054534, -1242051275, STRINGS_KEY.toInt()) }

        // Read once so the null check, the lifetime check and the refresh all see the same
        // allocation.
        val allocationInfo = client.activeAllocationOrNull
        logger.debug { decryptString(1242054533, 1242068646, STRINGS_KEY.toInt()) + allocationInfo?.relayedAddress }
        if (allocationInfo == null) {
          logger.info(decryptString(1242054532, 1242068638, STRINGS_KEY.toInt()))
          continue
        }

        if (allocationInfo.lifetime.isNotAlive) {
          logger.info(decryptString(1242054531, -1242058655, STRINGS_KEY.toInt()))
          continue
        }

        // This inner try keeps a failed refresh or bind from ending the loop; the next pass tries
        // again.
        try {
          if (allocationInfo.isRefreshRequired) {
            client.refreshAllocation()
          }

          logger.debug { decryptString(1242054530, 1242050596, STRINGS_KEY.toInt()) }
          // Each due channel is rebound with its existing channel number to its peer address over
          // UDP.
          for (channel in client.socket.peersByChannel.values) {
            if (channel.isRefreshRequired) {
              client.channelBind(channel.channelNumber, TransportAddress(channel.peerAddress, Transport.UDP))
            }
          }
        }
        catch (e: TurnError) {
          // TurnError and any other Throwable get separate messages, but both leave the loop
          // running.
          logger.error(decryptString(1242054528, -1242041516, STRINGS_KEY.toInt()) + e.message, e)
        }
        catch (e: Throwable) {
          logger.error(decryptString(1242054543, -1242065197, STRINGS_KEY.toInt()) + e.message, e)
        }
      }

      // Reached only when the lifetime ends between passes rather than through an exception.
      logger.info(decryptString(1242054542, 1242052398, STRINGS_KEY.toInt()))
    }
    catch (e: InterruptedException) {
      logger.info(decryptString(1242054541, -1242065975, STRINGS_KEY.toInt()))
    }
    catch (e: CancellationException) {
      logger.info(decryptString(1242054540, 1242047480, STRINGS_KEY.toInt()))
    }
    catch (e: Throwable) {
      logger.error(decryptString(1242054539, -1242066235, STRINGS_KEY.toInt()) + e.message, e)
    }
  }
}
