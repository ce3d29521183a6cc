/*
 * Runs the local listening side of one forwarded port: a server socket accepts TCP clients on a
 * daemon thread, and each accepted socket is paired with an RdConnection whose signals carry its
 * bytes and half-close events to and from the remote side. start() must run before anything else
 * touches serverSocket or trafficThread, and changeListeningSocket later swaps both for a new
 * port. The constructor lifetime bounds everything: ending it closes the server socket, and each
 * connection lives under a nested lifetime that also ends with it. Log texts, registry keys and
 * counter names come from a companion string table that decryptString fills lazily.
 */
package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.remoteDev.tracing.RDCT
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.DebugTrafficInfo
import com.jetbrains.codeWithMe.model.PortStrategy
import com.jetbrains.codeWithMe.model.RdConnection
import com.jetbrains.codeWithMe.model.RdForwardedPort
import com.jetbrains.codeWithMe.model.RdPortState
import com.jetbrains.codeWithMe.model.RdSocketAddress
import com.jetbrains.codeWithMe.model.SocketState
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.readable
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.setScheduler
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.toRdSocketAddress
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.toSocketAddress
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.valueOrThrow
import com.jetbrains.rd.util.threading.SingleThreadScheduler
import io.opentelemetry.api.metrics.LongCounter
import io.opentelemetry.api.metrics.Meter
import java.io.IOException
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.UUID
import kotlin.concurrent.thread

/**
 * Holds one listening socket and one accept thread at a time for rdPort, and the per-connection
 * state lives only inside monitorOneConnection.
 */
class ServerSocketWrapper(private val lifetime: Lifetime,
                          val rdPort: RdForwardedPort,
                          uniqueId: String) {
  companion object {
    // Per-position xor mask used when unpacking the string table
    private val CHUNK_MASK = intArrayOf(35, 38, 100, 67, 110, 110, 49)

    // Start offsets for the string keys, selected by the first char of an entry
    private val SHIFT_TABLE = intArrayOf(
      141, 65, 72, 98, 193, 203, 115, 161, 96, 87,
      214, 196, 47, 188, 239, 180, 185, 202, 160, 26,
      206, 152, 24, 35, 39, 254, 192, 234, 64, 171,
      165, 105, 116, 49, 221, 249, 85, 17, 34, 95,
      162, 228, 129, 99, 255, 154, 11, 59, 135, 27,
      23, 229, 4, 93, 28, 10, 204, 66, 201, 139,
      236, 111, 6, 230, 7, 124, 145, 54, 209, 20,
      243, 62, 164, 71, 37, 81, 138, 224, 128, 176,
      50, 112, 251, 14, 219, 79, 83, 207, 15, 218,
      205, 158, 248, 53, 232, 223, 168, 29, 136, 57,
      172, 2, 114, 189, 106, 78, 131, 16, 19, 45,
      42, 198, 235, 167, 68, 132, 150, 195, 8, 211,
      44, 146, 32, 226, 5, 122, 159, 197, 213, 194,
      247, 80, 86, 181, 91, 92, 173, 107, 103, 130,
      89, 250, 40, 100, 33, 9, 151, 31, 246, 18,
      102, 63, 153, 142, 182, 75, 108, 217, 21, 0,
      149, 82, 144, 43, 55, 3, 253, 109, 190, 120,
      244, 216, 147, 155, 60, 118, 157, 169, 148, 46,
      231, 70, 110, 127, 22, 69, 220, 73, 88, 125,
      74, 245, 175, 233, 36, 41, 117, 242, 137, 143,
      52, 84, 133, 101, 67, 208, 166, 61, 227, 240,
      13, 252, 222, 25, 186, 30, 184, 77, 126, 104,
      1, 156, 200, 191, 237, 58, 121, 215, 51, 177,
      56, 94, 183, 163, 210, 187, 241, 90, 134, 179,
      174, 238, 113, 97, 119, 178, 140, 48, 199, 170,
      38, 123, 225, 12, 212, 76)

    // Each blob is a run of chunks; every chunk after the first is preceded by a char holding its length
    private val encryptedStrings: Array<String?> = arrayOfNulls<String>(67).also { strings ->
      var count = 0
      // Both blobs are unpacked in order into the same 67-slot array, so entries of the second
      // follow those of the first; each Triple gives the blob, the length of its first chunk and
      // the key mixed into every char of it.
      for ((blob, firstLength, chunkKey) in listOf(Triple("", 8, 118), Triple("", 23, 92))) {
        var index = 0
        var length = firstLength
        while (true) {
          val chars = blob.substring(index, index + length).toCharArray()
          for (j in chars.indices) {
            // j restarts at 0 for each chunk, so the CHUNK_MASK pattern repeats every seven chars
            // within a chunk and is combined with chunkKey by xor.
            chars[j] = (chars[j].code xor (chunkKey xor CHUNK_MASK[j % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          index += length
          // The char right after a chunk holds the next chunk's length; with firstLength 8, chars
          // 0 to 7 form one entry, char 8 gives a length L, and chars 9 to 8+L form the next.
          if (index >= blob.length) break
          length = blob[index].code
          index++
        }
      }
    }

    /**
     * Uses the same slots as encryptedStrings; a null slot has not been decoded yet.
     */
    private val decryptedStrings: Array<String?> = arrayOfNulls(67)

    val logger: Logger = Logger.getInstance(ServerSocketWrapper::class.java)

    // Lazily decodes the string table entry selected by the arguments
    private fun decryptString(index: Int, seed: Int, key: Int): String {
      // The slot is index xor key xor 0x67a kept to 16 bits, and it must land below 67 or the
      // array access throws.
      val slot = (index xor key xor 0x67a) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The low byte of the first char picks the shift, and every SHIFT_TABLE entry lies in 0 to
        // 255.
        val shift = SHIFT_TABLE[chars[0].code and 0xff]
        val mixed = seed xor key
        // evenKey comes from the low byte of seed xor key and oddKey from its second byte, each
        // minus the shift and wrapped into 0 to 255. For example, a byte of 10 with a shift of 30
        // gives -20, then 236.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // After each char is decoded, its key is rotated right by three bits within a byte and
            // xored with that decoded char. The value 1 rotates to 32, so each output depends on
            // all earlier chars of the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        // Once a slot is cached, later calls return the same interned instance, and their seed and
        // key are no longer used for that slot.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
  /**
   * This holds at most the first seven chars of uniqueId and is appended to both counter names, so
   * each wrapper reports its own pair of counters.
   */
  private val name: String = uniqueId.take(7)
  private val meter: Meter = TelemetryManager.getMeter(RDCT)

  /**
   * sentBytesCounter is increased by the receiving thread for bytes read from the client socket,
   * while receivedBytesCounter is increased for bytes written to it.
   */
  private val sentBytesCounter: LongCounter = meter.counterBuilder(decryptString(1387736637, -1387726286, 74342976661572L.toInt()) + name)
    .setUnit(decryptString(1387736634, 1387726139, 74342976661572L.toInt())).build()
  private val receivedBytesCounter: LongCounter = meter.counterBuilder(decryptString(1387736635, -1387743710, 74342976661572L.toInt()) + name)
    .setUnit(decryptString(1387736632, 1387725689, 74342976661572L.toInt())).build()

  init {
    // The callback runs only when the lifetime ends. Closing the socket makes a blocked accept()
    // throw SocketException, which ends the listening loop. If start() never ran, the serverSocket
    // getter's error is caught here and logged as a warning.
    lifetime.onTermination {
      logger.debug { decryptString(1774150051, -1774146895, 130066268776387L.toInt()) }
      try {
        if (!serverSocket.isClosed) {
          serverSocket.close()
        }
      }
      catch (e: Throwable) {
        logger.warn(e)
      }
    }
  }

  /**
   * Both timeouts are read from the Registry on every access, so a changed value applies to
   * sockets created afterwards. A value of zero or less leaves soTimeout unset, and the call then
   * blocks with no timeout.
   */
  private val acceptTimeout: Int
    get() = Registry.intValue(decryptString(809452530, 809467597, 131834830603663L.toInt()))

  private val clientConnectionTimeout: Int
    get() = Registry.intValue(decryptString(1627634542, -1627644073, 26892417875228L.toInt()))

  /**
   * Both getters throw until start() or changeListeningSocket has assigned the backing field.
   */
  private val serverSocket: ServerSocket
    get() = _serverSocket ?: error(decryptString(767585312, -767570879, 65344400026195L.toInt()))
  private val trafficThread: Thread
    get() = _trafficThread ?: error(decryptString(-1610070801, 1610077763, 34413962871455L.toInt()))

  private var _serverSocket: ServerSocket? = null
  private var _trafficThread: Thread? = null

  fun start() {
    val key = 135145066087344L.toInt()
    // The socket must be bound first, because createListeningThread reads rdPortState with
    // valueOrThrow and createListeningSocket sets that state on a successful bind.
    _serverSocket = createListeningSocket()
    _trafficThread = createListeningThread(serverSocket)
    logger.info(decryptString(-374848063, 374847053, key) + rdPort.rdPortState.valueOrThrow.readable() +
                decryptString(-374848058, -374837773, key) + rdPort.portNumber)
    trafficThread.start()
  }

  fun changeListeningSocket(newPort: Int) {
    // The new socket is bound and its thread built before the old socket is closed, so a failed
    // bind throws here and leaves the old listener running.
    val newServerSocket = createNewSocket(newPort)
    val newTrafficThread = createListeningThread(newServerSocket)

    // Closing the old socket ends the old thread's accept loop through SocketException.
    serverSocket.close()
    _serverSocket = newServerSocket
    _trafficThread = newTrafficThread

    // The port state is updated later on the application thread, with ModalityState.any so that it
    // also runs while a modal dialog is open, and it reads whichever serverSocket is current at
    // that moment.
    application.invokeLater({
      rdPort.rdPortState.set(
        RdPortState(SocketState.LISTENING, (serverSocket.localSocketAddress as InetSocketAddress).toRdSocketAddress(), null))
    }, ModalityState.any())

    trafficThread.start()
  }

  private fun createNewSocket(port: Int): ServerSocket {
    val key = 90771991743580L.toInt()
    val serverSocket = ServerSocket()
    serverSocket.reuseAddress = true

    // Both branches take the current port state; the only difference is that soTimeout is set when
    // the accept timeout is positive.
    val rdPortState = if (acceptTimeout > 0) {
      serverSocket.soTimeout = acceptTimeout
      rdPort.rdPortState.valueOrNull
    }
    else {
      rdPort.rdPortState.valueOrNull
    }

    // The host comes from the current port state when it has one, otherwise from a fixed host
    // string. Unlike createListeningSocket, a bind failure here reaches the caller.
    val address = rdPortState?.socketAddress?.toSocketAddress()?.address
                  ?: Inet4Address.getByName(decryptString(-2142057941, -2142076776, key))

    serverSocket.bind(InetSocketAddress(address, port), 1000)

    return serverSocket
  }

  private fun createListeningSocket(): ServerSocket {
    val key = 68382815745995L.toInt()
    val portStrategy = rdPort.portStrategy
    // Without a desired address, a fixed host is combined with rdPort.portNumber.
    val desiredSocketAddress = rdPort.desiredSocketAddress
                               ?: RdSocketAddress(decryptString(-1653542465, 1653539330, key), rdPort.portNumber)
    val localSocketAddress = desiredSocketAddress
    val socket = ServerSocket()
    socket.reuseAddress = true
    if (acceptTimeout > 0) {
      socket.soTimeout = acceptTimeout
    }
    try {
      socket.bind(localSocketAddress.toSocketAddress(), 1000)
      rdPort.rdPortState.set(
        RdPortState(SocketState.LISTENING, localSocketAddress, null)
      )
    }
    catch (e: IOException) {
      // With REASSIGN_WHEN_BUSY the same host is rebound on port 0 so the system picks a free
      // port, and the state reports that real port. For example, a busy 8080 may become 54321,
      // which is then published as LISTENING. ERROR_WHEN_BUSY passes the bind error on.
      when (portStrategy) {
        PortStrategy.REASSIGN_WHEN_BUSY -> {
          val address = localSocketAddress.toSocketAddress().address
          socket.bind(InetSocketAddress(address, 0), 1000)
          rdPort.rdPortState.set(RdPortState(SocketState.LISTENING,
                                             RdSocketAddress(address.hostAddress, (socket.localSocketAddress as InetSocketAddress).port),
                                             null))
        }
        PortStrategy.ERROR_WHEN_BUSY -> throw e
      }
    }
    return socket
  }

  private fun monitorOneConnection(clientSocket: Socket) {
    val key = 98118277042507L.toInt()
    val portNumber = rdPort.portNumber
    // The random uid tags every log line and the receiving thread name for this connection.
    val uid = UUID.randomUUID().toString()
    logger.debug {
      decryptString(-250833117, 250814805, key) + clientSocket.port +
      decryptString(-250833118, 250821732, key) + rdPort.rdPortState.valueOrThrow.readable() +
      decryptString(-250833118, 250821732, key) + portNumber +
      decryptString(-250833115, 250809506, key) + uid
    }

    if (clientConnectionTimeout > 0) {
      // The timeout applies to reads, and a read timeout in the receiving thread ends that
      // thread's loop.
      clientSocket.soTimeout = clientConnectionTimeout
    }

    // This nested lifetime ends on a failed write, once both directions are shut, or when the
    // wrapper's lifetime ends, and it removes every advise below.
    val connectionLifetimeDef = lifetime.createNested()
    val connectionLifetime = connectionLifetimeDef.lifetime
    val scheduler = SingleThreadScheduler(connectionLifetime, decryptString(-250833116, -250809349, key) + portNumber)
    val connection = RdConnection(uid, clientSocket.port).also {
      it.setScheduler(scheduler)
    }

    // Bytes arriving from the remote side are written straight to the client socket; a write
    // failure ends the whole connection.
    connection.toServerSocket.advise(connectionLifetime) { info: DebugTrafficInfo ->
      val adviseKey = 12344189264181L.toInt()
      logger.trace {
        decryptString(453257042, 453247215, adviseKey) + info.counter +
        decryptString(453257041, 453250535, adviseKey) + info.bytes.size +
        decryptString(453257047, 453267070, adviseKey) + uid
      }
      try {
        // Bytes are counted before the write, so a write that fails is still counted.
        receivedBytesCounter.add(info.bytes.size.toLong())
        clientSocket.getOutputStream().write(info.bytes)
      }
      catch (e: IOException) {
        logger.warn(decryptString(453257040, -453247984, adviseKey) + uid)
        connectionLifetimeDef.terminate()
      }
    }
    connection.destinationSocketInputShutdown.advise(connectionLifetime) {
      val adviseKey = 14741530294747L.toInt()
      logger.debug {
        decryptString(1202536320, -1202522048, adviseKey) + portNumber + decryptString(1202536377, 1202542224, adviseKey) + uid
      }
      try {
        // Only the client's output is shut, so a half-closed stream keeps carrying data the other
        // way; the connection ends once the input is also shut or the socket is closed.
        clientSocket.shutdownOutput()
        if (clientSocket.isInputShutdown || clientSocket.isClosed) {
          logger.debug {
            decryptString(1202536323, -1202549649, adviseKey) + portNumber + decryptString(1202536377, 1202542224, adviseKey) + uid
          }
          connectionLifetimeDef.terminate()
        }
      }
      catch (e: Throwable) {
        logger.warn(decryptString(1202536322, 1202544089, adviseKey) + portNumber + decryptString(1202536377, 1202542224, adviseKey) + uid, e)
      }
    }
    connection.destinationSocketOutputShutdown.advise(connectionLifetime) {
      val adviseKey = 113649912448262L.toInt()
      logger.debug {
        decryptString(782828376, -782842983, adviseKey) + portNumber + decryptString(782828388, 782854733, adviseKey) + uid
      }
      try {
        // This mirrors the handler above: the client's input is shut, and teardown waits until its
        // output is shut as well.
        clientSocket.shutdownInput()
        if (clientSocket.isOutputShutdown || clientSocket.isClosed) {
          logger.debug {
            decryptString(782828377, 782849296, adviseKey) + portNumber + decryptString(782828388, 782854733, adviseKey) + uid
          }
          connectionLifetimeDef.terminate()
        }
      }
      catch (e: Throwable) {
        logger.warn(decryptString(782828378, 782850009, adviseKey) + portNumber + decryptString(782828388, 782854733, adviseKey) + uid, e)
      }
    }

    connectionLifetime.onTermination {
      val terminationKey = 21592763699070L.toInt()
      logger.debug {
        decryptString(1963100451, -1963123787, terminationKey) + clientSocket.port +
        decryptString(1963100439, -1963122095, terminationKey) + rdPort.rdPortState.valueOrThrow.readable() +
        decryptString(1963100439, -1963122095, terminationKey) + portNumber +
        decryptString(1963100444, 1963122741, terminationKey) + uid
      }
      try {
        logger.debug { decryptString(1963100460, 1963107280, terminationKey) + uid }
        if (!clientSocket.isClosed) {
          logger.trace { decryptString(1963100461, -1963120388, terminationKey) + uid }
          // Closing the socket makes a read that is blocked in the receiving thread throw, which
          // ends its loop.
          clientSocket.close()
        }
      }
      catch (e: Throwable) {
        logger.error(e)
      }
      // The connection is removed on the application thread, the same thread that adds it at the
      // end of this method.
      application.invokeLater {
        rdPort.connections.remove(connection)
      }
    }

    val name = decryptString(-250833113, 250825317, key) + uid

    // The thread is created unstarted and is only started when connection.ready fires, so no bytes
    // are sent before the other side is ready.
    val receivingThread = thread(start = false, isDaemon = true, name = name) {
      val threadKey = 41130646744720L.toInt()
      var counter = 0
      logger.debug { decryptString(2039916736, 2039909281, threadKey) + name + decryptString(2039916737, 2039929657, threadKey) }
      // The 4096-byte buffer is reused; each fire sends a copy of the first length bytes, so the
      // next read cannot change a payload that was already sent.
      val data = ByteArray(4096)
      while (connectionLifetime.isAlive) {
        try {
          logger.trace { decryptString(2039916742, 2039909586, threadKey) + uid }
          val length = clientSocket.getInputStream().read(data)
          // -1 means the client closed its output, and both special cases leave the loop without
          // firing anything.
          when (length) {
            -1 -> {
              logger.debug { decryptString(2039916743, -2039930458, threadKey) + uid }
              break
            }
            0 -> {
              logger.error(decryptString(2039916740, -2039926504, threadKey) + uid)
              break
            }
            else -> sentBytesCounter.add(length.toLong())
          }
          logger.trace {
            decryptString(2039916741, -2039906595, threadKey) + counter +
            decryptString(2039916762, -2039910244, threadKey) + length +
            decryptString(2039916786, 2039923163, threadKey) + uid
          }
          connection.toDestinationSocket.fire(DebugTrafficInfo(counter, data.take(length).toByteArray()))
          counter++
        }
        catch (e: SocketTimeoutException) {
          logger.debug {
            decryptString(2039916763, -2039913709, threadKey) + clientSocket.soTimeout +
            decryptString(2039916760, 2039929354, threadKey) + uid
          }
          break
        }
        catch (e: IOException) {
          logger.warn(decryptString(2039916766, -2039930045, threadKey) + e.javaClass +
                      decryptString(2039916767, 2039921970, threadKey) + (e.message ?: decryptString(2039916761, 2039915455, threadKey)) +
                      decryptString(2039916764, -2039909342, threadKey) + uid)
          break
        }
        catch (e: Throwable) {
          logger.error(decryptString(2039916765, 2039914642, threadKey) + uid, e)
          break
        }
      }

      logger.debug { decryptString(2039916754, -2039912693, threadKey) + uid }
      // Leaving the loop reports the input side as shut, and it also reports the output side once
      // the socket is fully closed, so the remote side can close both directions.
      connection.acceptedConnectionSocketInputShutdown.fire(Unit)
      if (clientSocket.isClosed) {
        logger.debug { decryptString(2039916755, -2039935534, threadKey) + uid }
        connection.acceptedConnectionSocketOutputShutdown.fire(Unit)
      }
      logger.debug(decryptString(2039916752, 2039919633, threadKey) + name + decryptString(2039916753, 2039917469, threadKey))
    }

    connection.ready.advise(connectionLifetime) {
      logger.debug { decryptString(-1594118797, -1594103470, 41912991722293L.toInt()) + uid }
      // ready may fire only once per connection, because starting the same Thread twice throws.
      receivingThread.start()
    }

    logger.debug {
      decryptString(-250833114, 250810282, key) + clientSocket.port +
      decryptString(-250833118, 250821732, key) + rdPort.rdPortState.valueOrThrow.readable() +
      decryptString(-250833118, 250821732, key) + portNumber +
      decryptString(-250833111, -250806784, key) + uid
    }

    // The connection becomes visible in rdPort.connections only after all its handlers and the
    // receiving thread are in place.
    application.invokeLater({
                              rdPort.connections.add(connection)
                            }, ModalityState.any())
  }

  private fun createListeningThread(serverSocket: ServerSocket): Thread {
    val key = 54548863588378L.toInt()
    val portNumber = rdPort.portNumber
    // The thread name and the first log use the port state as it is at creation time.
    val localPort = rdPort.rdPortState.valueOrThrow.readable()
    return thread(start = false, isDaemon = true,
                  name = decryptString(-1516036487, -1516034090, key) + localPort + decryptString(-1516036493, 1516025141, key) + portNumber) {
      val threadKey = 82377750730354L.toInt()
      logger.info(decryptString(277991477, 277985072, threadKey) + rdPort.rdPortState.valueOrThrow.readable() +
                  decryptString(277991451, -277972131, threadKey) + portNumber)
      // A timed-out accept only loops back to check the lifetime again. A SocketException, which
      // includes the socket being closed by termination or by changeListeningSocket, ends the
      // loop.
      while (lifetime.isAlive) {
        try {
          val clientSocket: Socket = serverSocket.accept()
          if (lifetime.isAlive) {
            logger.trace {
              decryptString(277991478, -277990431, threadKey) + clientSocket.port +
              decryptString(277991451, -277972131, threadKey) + rdPort.rdPortState.valueOrThrow.readable() +
              decryptString(277991451, -277972131, threadKey) + portNumber
            }
            monitorOneConnection(clientSocket)
          }
          else {
            logger.trace { decryptString(277991479, 277971447, threadKey) }
            // A client accepted after the lifetime ended is closed at once instead of being
            // monitored.
            clientSocket.close()
          }
        }
        catch (ignored: SocketTimeoutException) {
          // accept timed out; check the lifetime and wait again
        }
        catch (e: SocketException) {
          logger.warn(decryptString(277991496, 277998128, threadKey), e)
          break
        }
        catch (e: Throwable) {
          logger.error(e)
          break
        }
      }

      try {
        // The server socket is closed on every exit from the loop, unless something else has
        // already closed it.
        if (!serverSocket.isClosed) {
          serverSocket.close()
        }
      }
      catch (e: Throwable) {
        logger.warn(e)
      }
      logger.info(decryptString(277991497, 277975436, threadKey) + rdPort.rdPortState.valueOrThrow.readable() +
                  decryptString(277991451, -277972131, threadKey) + portNumber)
    }
  }
}
