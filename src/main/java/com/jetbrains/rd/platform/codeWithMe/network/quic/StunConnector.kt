/*
 * Finds the public address a local datagram socket is seen under by sending STUN Binding requests
 * to servers and reading the MappedAddress from their replies. getStunnedAddress starts one
 * maintainStunServerConnection per server under a nested lifetime; each runs a daemon thread that
 * resends the request every pingDelay and, through addStunPacketsHandler, listens for packets from
 * that server's address. The first parsed address completes a shared future, and ending the nested
 * lifetime stops every ping loop. Log text and thread names come from an encoded table that
 * unpackStrings fills at object initialization and decryptString decodes lazily with a cache.
 */
package com.jetbrains.rd.platform.codeWithMe.network.quic

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.text.Formats
import com.jetbrains.codeWithMe.model.MethodResolver
import com.jetbrains.rd.platform.codeWithMe.network.IDatagramSocketWrapper
import com.jetbrains.rd.platform.codeWithMe.util.ThreadUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import de.javawi.jstun.attribute.ChangeRequest
import de.javawi.jstun.attribute.MappedAddress
import de.javawi.jstun.attribute.MessageAttributeInterface
import de.javawi.jstun.header.MessageHeader
import de.javawi.jstun.header.MessageHeaderInterface
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.future.await
import kotlinx.coroutines.time.withTimeout
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CompletableFuture
import kotlin.concurrent.thread

object StunConnector {
  // Per-position XOR masks used while unpacking the string table
  private val STRING_XOR_MASKS = intArrayOf(35, 98, 120, 77, 20, 24, 1)

  // Initial decryption key of a string, selected by its first character
  private val STRING_KEY_TABLE = intArrayOf(
    107, 175, 179, 33, 2, 97, 221, 209, 36, 18,
    52, 48, 183, 160, 117, 19, 75, 17, 169, 207,
    105, 155, 25, 95, 140, 254, 218, 113, 34, 217,
    211, 124, 226, 106, 89, 14, 181, 143, 119, 227,
    112, 103, 154, 246, 61, 172, 144, 40, 168, 126,
    108, 120, 100, 150, 129, 63, 66, 118, 115, 55,
    50, 10, 122, 101, 30, 147, 171, 167, 132, 201,
    170, 81, 62, 157, 68, 182, 229, 164, 72, 0,
    27, 250, 208, 127, 224, 45, 133, 202, 96, 65,
    255, 69, 151, 228, 248, 161, 6, 67, 46, 114,
    73, 215, 232, 130, 1, 141, 24, 174, 7, 159,
    197, 241, 180, 3, 77, 116, 64, 135, 153, 82,
    219, 187, 83, 237, 125, 239, 247, 41, 251, 9,
    4, 184, 8, 200, 253, 131, 189, 142, 214, 44,
    158, 54, 176, 177, 242, 212, 225, 152, 231, 205,
    188, 235, 5, 206, 79, 88, 38, 22, 178, 87,
    43, 121, 42, 78, 21, 59, 11, 238, 53, 220,
    162, 163, 74, 148, 51, 204, 16, 234, 195, 76,
    223, 194, 128, 31, 240, 166, 70, 243, 60, 249,
    23, 49, 58, 185, 71, 137, 93, 92, 193, 35,
    191, 213, 199, 26, 149, 20, 47, 233, 98, 203,
    110, 102, 165, 32, 136, 94, 216, 186, 15, 37,
    139, 198, 80, 90, 190, 123, 13, 196, 111, 86,
    91, 156, 85, 57, 230, 29, 236, 56, 84, 145,
    252, 109, 210, 138, 99, 222, 146, 244, 12, 104,
    192, 134, 39, 245, 28, 173,
  )

  /**
   * Property initializers run in declaration order, so STRING_XOR_MASKS is already set when
   * unpackStrings reads it here.
   */
  private val encryptedStrings: Array<String?> = unpackStrings()
  /**
   * Cache indexed like encryptedStrings, with the same 36 slots; a null slot means that entry has
   * not been decoded yet.
   */
  private val decryptedStrings = arrayOfNulls<String>(36)

  private val logger = Logger.getInstance(StunConnector::class.java)

  /**
   * Returns a future that is completed only with the mapped address reported by this one server;
   * failures inside the worker thread are logged, and the future is left incomplete.
   */
  fun maintainStunServerConnection(lifetime: Lifetime,
                                   socket: IDatagramSocketWrapper,
                                   stunTurnUrl: StunTurnUrl,
                                   pingDelay: Duration = Duration.ofSeconds(1)): CompletableFuture<InetSocketAddress> {
    val stringKey = 46328732816386L.toInt()
    val result = CompletableFuture<InetSocketAddress>()
    // The local address is appended so each socket's thread has a distinct name, and the same name
    // prefixes this method's shutdown log lines.
    val threadName = decryptString(1079402449, 1079409608, stringKey) + socket.localAddress
    val thread = thread(isDaemon = true, name = threadName, start = true) {
      val threadKey = 90990911218156L.toInt()
      try {
        logger.info(decryptString(-2029049295, 2029032096, threadKey) + stunTurnUrl)
        // The blocking DNS lookup runs on the worker thread, so the caller is not held up; a
        // lookup failure falls to the Throwable catch below.
        val inetSocketAddress = InetSocketAddress(InetAddress.getByName(stunTurnUrl.host), stunTurnUrl.portNotNull)
        // The lifetime may have ended during the lookup; returning here avoids registering a
        // handler on a dead lifetime.
        if (lifetime.isNotAlive) {
          logger.debug(threadName + decryptString(-2029049296, 2029033443, threadKey))
          return@thread
        }
        // The handler is registered before the first send so the first reply cannot arrive
        // unheard; later replies call complete again, which a finished CompletableFuture ignores.
        addStunPacketsHandler(lifetime, socket, stunTurnUrl) { address ->
          result.complete(address)
        }
        val request = MessageHeader(MessageHeaderInterface.MessageHeaderType.BindingRequest).also {
          it.addMessageAttribute(ChangeRequest())
        }
        // The request is encoded once, and the same bytes are resent on every iteration.
        val sendData = request.bytes
        // Pinging goes on after an address is found, until the lifetime ends or the thread is
        // interrupted; Thread.interrupted also clears the flag.
        while (lifetime.isAlive && !Thread.interrupted()) {
          if (logger.isTraceEnabled) {
            logger.trace(decryptString(-2029049289, 2029043617, threadKey) + stunTurnUrl.protocol.name +
                         decryptString(-2029049290, -2029038352, threadKey) + socket.localAddress +
                         decryptString(-2029049291, 2029038913, threadKey) + inetSocketAddress)
          }
          // A failed send is logged at debug level and the loop keeps going, so one bad send does
          // not stop the pings.
          runCatching {
            socket.send(sendData, inetSocketAddress)
          }.onFailure { ex ->
            logger.debug(decryptString(-2029049292, 2029033521, threadKey) + stunTurnUrl.protocol.name +
                         decryptString(-2029049301, 2029030359, threadKey) + socket.localAddress +
                         decryptString(-2029049302, -2029048579, threadKey) + inetSocketAddress +
                         decryptString(-2029049303, 2029052851, threadKey) + ex.message, ex)
          }
          // With the default one-second delay this sleeps 1000 ms; an interrupt here raises
          // InterruptedException, handled below as a quiet stop.
          Thread.sleep(pingDelay.toMillis())
        }
      }
      catch (_: InterruptedException) {
        if (logger.isTraceEnabled) {
          logger.trace(threadName + decryptString(-2029049304, 2029058027, threadKey))
        }
      }
      catch (t: Throwable) {
        // Any other failure, including an unknown host, is logged as an error and leaves the
        // result future incomplete.
        logger.error(threadName + decryptString(-2029049297, -2029048790, threadKey) + t.message, t)
      }
    }
    // The thread is handed to ThreadUtil.gracefullyJoinThread when the lifetime ends; the loop
    // itself sees the dead lifetime at its next check.
    lifetime.onTermination {
      ThreadUtil.gracefullyJoinThread(thread)
    }
    return result
  }

  /**
   * Returns the first address any server reports, or null when the timeout passes or the combined
   * future fails first.
   */
  suspend fun getStunnedAddress(lifetime: Lifetime, servers: List<StunTurnUrl>,
                                socket: IDatagramSocketWrapper,
                                timeout: Duration = Duration.ofSeconds(4)): InetSocketAddress? {
    val key = 136425125959617L

    // Shared by all servers: the first complete call sets the value, and later calls have no
    // effect.
    val firstRespondedServerFuture = CompletableFuture<InetSocketAddress?>()
    // The start time is read through a statically resolved method
    val startTimeArgs = MethodResolver.invocationArguments()
    val startTimeMethod: Method = MethodResolver.resolveMethod(-3023926744874505107L, key)
    val getStunnedAddressStartTime = try {
      startTimeMethod.invoke(null, *startTimeArgs) as Long
    }
    catch (e: InvocationTargetException) {
      // Unwrapping InvocationTargetException makes the method's own exception reach the caller
      // instead of the reflection wrapper.
      throw e.targetException
    }
    // This nested lifetime owns every per-server thread and packet handler; the finally block ends
    // it on return, timeout or cancellation.
    val getStunnedAddressLifetime = lifetime.createNested()

    try {
      val stunnedAddressFutures = servers.map { stunServer ->
        if (logger.isDebugEnabled) {
          logger.debug(decryptString(215227411, 215232569, key.toInt()) + stunServer, null)
        }
        // Every server gets its own thread but they share one socket; each handler only sees
        // packets from its own server's address.
        maintainStunServerConnection(getStunnedAddressLifetime.lifetime, socket, stunServer)
          .whenComplete { stunnedAddress, throwable ->
            val lambdaKey = 102381472914986L
            if (logger.isTraceEnabled) {
              logger.trace(decryptString(1957484008, 1957463139, lambdaKey.toInt()) + stunnedAddress)
            }
            if (throwable == null) {
              val endTimeArgs = MethodResolver.invocationArguments()
              val endTimeMethod: Method = MethodResolver.resolveMethod(2297956950380078470L, lambdaKey)
              val getStunnedAddressEndTime = try {
                endTimeMethod.invoke(null, *endTimeArgs) as Long
              }
              catch (e: InvocationTargetException) {
                throw e.targetException
              }
              // The elapsed figure is end minus start; for example, a start of 1000 and an end of
              // 1250 puts 250 into the message.
              logger.info(decryptString(1957484010, 1957481319, lambdaKey.toInt()) + stunnedAddress +
                          decryptString(1957484005, -1957478471, lambdaKey.toInt()) + stunServer +
                          decryptString(1957484004, -1957464977, lambdaKey.toInt()) +
                          (getStunnedAddressEndTime - getStunnedAddressStartTime) +
                          decryptString(1957484007, -1957470014, lambdaKey.toInt()))
              firstRespondedServerFuture.complete(stunnedAddress)
            }
            else {
              logger.error(decryptString(1957484011, 1957474712, lambdaKey.toInt()) + stunServer, throwable)
            }
          }
      }.toTypedArray<CompletableFuture<*>>()

      // allOf finishes only after all derived futures do, and it fails if any of them failed; then
      // null is offered, which is ignored when a server has already answered.
      CompletableFuture.allOf(*stunnedAddressFutures).whenComplete { _, throwable ->
        if (throwable != null) {
          firstRespondedServerFuture.complete(null)
        }
      }

      val stunAddress = try {
        // If no server answers in time, withTimeout throws TimeoutCancellationException, which is
        // caught below and turned into null.
        withTimeout(timeout) {
          firstRespondedServerFuture.await()
        }
      }
      catch (_: TimeoutCancellationException) {
        logger.info(decryptString(215227408, -215240760, key.toInt()) + Formats.formatDuration(timeout))
        null
      }
      // Both the timeout and the combined-failure case reach here as null and log the full server
      // list.
      if (stunAddress == null) {
        logger.info(decryptString(215227409, 215245420, key.toInt()) + servers)
      }
      return stunAddress
    }
    finally {
      getStunnedAddressLifetime.terminate()
    }
  }

  /**
   * Subscribes, for the lifetime, to packets from the server's resolved address and reports the
   * mapped address in each reply that parses.
   */
  private fun addStunPacketsHandler(
    lifetime: Lifetime,
    socketWrapper: IDatagramSocketWrapper,
    stunTurnUrl: StunTurnUrl,
    onStunnedAddressReceived: (InetSocketAddress) -> Unit,
  ) {
    // Captured by the handler, so only the first mapped address from this server is logged at info
    // level and later ones at trace level.
    var loggedMappedAddress = false
    socketWrapper.adviseOnSpecificAddressPackets(lifetime, InetSocketAddress(InetAddress.getByName(stunTurnUrl.host), stunTurnUrl.portNotNull)) { packetBytes ->
      val key = 109973495634056L.toInt()
      // A new header is made per packet, so parsed attributes never carry over from an earlier
      // reply.
      val stun = MessageHeader(MessageHeaderInterface.MessageHeaderType.BindingResponse)
      // A packet that does not parse is logged and dropped, and the subscription stays active for
      // the next packet.
      runCatching {
        stun.parseAttributes(packetBytes)
      }.onFailure { e ->
        logger.warn(decryptString(-858025149, -858004258, key) + stunTurnUrl.protocol.name +
                    decryptString(-858025150, -858015928, key) + stunTurnUrl.host +
                    decryptString(-858025141, -858024626, key) + e.message, e)
        return@adviseOnSpecificAddressPackets
      }
      val mappedAddress = stun.getMessageAttribute(MessageAttributeInterface.MessageAttributeType.MappedAddress) as MappedAddress
      val inetSocketAddress = InetSocketAddress(mappedAddress.address.inetAddress, mappedAddress.port)
      if (loggedMappedAddress) {
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(-858025152, -858023577, key) + stunTurnUrl.protocol.name +
                       decryptString(-858025089, 858021843, key) + inetSocketAddress)
        }
      }
      else {
        logger.info(decryptString(-858025090, -858009928, key) + stunTurnUrl.protocol.name +
                    decryptString(-858025091, -858024120, key) + inetSocketAddress)
        loggedMappedAddress = true
      }
      // Called on every parsed reply, not just the first one.
      onStunnedAddressReceived.invoke(inetSocketAddress)
    }
  }

  // Unpacks the length-prefixed, XOR-masked entries of both packed blocks
  private fun unpackStrings(): Array<String?> {
    val strings = arrayOfNulls<String>(36)
    var count = 0
    // Each block has its own key and first-entry length; later lengths are read from the character
    // that follows each entry. With firstLength 8, entry one is characters 0 to 7, character 8
    // holds the next length L, and the increment at the loop top skips it, so entry two is
    // characters 9 to 8+L.
    for ((packed, blockKey, firstLength) in listOf(Triple("", 9, 8), Triple("", 117, 9))) {
      var length = firstLength
      var position = -1
      while (true) {
        position++
        val chars = packed.substring(position, position + length).toCharArray()
        for (i in chars.indices) {
          // The mask index is i % 7, so the masks repeat every seven characters within an entry;
          // character 8, for example, uses mask index 1.
          chars[i] = (chars[i].code xor (blockKey xor STRING_XOR_MASKS[i % 7])).toChar()
        }
        // count runs across both blocks, so the second block's entries follow the first block's
        // entries in the array.
        strings[count++] = String(chars).intern()
        position += length
        if (position >= packed.length) break
        length = packed[position].code
      }
    }
    return strings
  }

  // Decrypts a table entry on first use and caches the result
  private fun decryptString(id: Int, seed: Int, key: Int): String {
    // Only the low 16 bits form the index, so different id and key pairs that agree there share
    // one slot.
    val index = (id xor key xor 0xffffcbd7.toInt()) and 0xffff
    // On a cache hit the seed is not used at all.
    decryptedStrings[index]?.let { return it }
    val chars = encryptedStrings[index]!!.toCharArray()
    val shift = STRING_KEY_TABLE[chars[0].code and 0xff]
    val mixed = seed xor key
    // The even-position key is the low byte of seed xor key minus the table shift, wrapped into 0
    // to 255; a low byte of 10 with shift 20 gives -10, which becomes 246.
    var evenKey = (mixed and 0xff) - shift
    if (evenKey < 0) {
      evenKey += 256
    }
    // The odd-position key uses the second byte of the same value, wrapped in the same way.
    var oddKey = ((mixed and 0xffff) ushr 8) - shift
    if (oddKey < 0) {
      oddKey += 256
    }
    for (i in chars.indices) {
      if (i % 2 == 0) {
        chars[i] = (chars[i].code xor evenKey).toChar()
        // After each character the key is rotated right by three within eight bits and XORed with
        // the decoded character, so each output depends on the earlier characters at the same
        // parity; a key of 1 rotates to 32 before the XOR.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
      }
      else {
        chars[i] = (chars[i].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
      }
    }
    val decrypted = String(chars).intern()
    // Storing the interned result lets later calls for this index return it directly.
    decryptedStrings[index] = decrypted
    return decrypted
  }
}
