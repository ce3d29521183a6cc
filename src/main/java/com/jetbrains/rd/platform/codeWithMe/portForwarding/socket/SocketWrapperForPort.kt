/*
 * Bridges each connection of a forwarded port to a local socket on the loopback address at the
 * same port number and copies bytes both ways. The constructor watches the port's connection list
 * and starts one daemon thread per connection, which runs monitorConnection until the socket ends
 * or that connection's lifetime terminates. Bytes arriving through toDestinationSocket are written
 * to the local socket, while a blocking read loop pushes what the local socket yields through
 * toServerSocket; each direction has its own telemetry counter. Half-close is mirrored both ways,
 * and log and metric texts come from a companion table decoded lazily by decryptString.
 */
package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.remoteDev.tracing.RDCT
import com.jetbrains.codeWithMe.model.DebugTrafficInfo
import com.jetbrains.codeWithMe.model.RdConnection
import com.jetbrains.codeWithMe.model.RdForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.readable
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.setScheduler
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.threading.SingleThreadScheduler
import io.opentelemetry.api.metrics.LongCounter
import io.opentelemetry.api.metrics.Meter
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException

/**
 * Everything it registers (the state subscription, the connection view, the scheduler and every
 * per-connection socket) is bound to lifetime, so ending it tears the whole bridge down.
 */
class SocketWrapperForPort(private val lifetime: Lifetime, private val rdPort: RdForwardedPort) {
  private val meter: Meter
  /**
   * Counts bytes read from the local socket and forwarded through toServerSocket.
   */
  private val sentBytesCounter: LongCounter
  /**
   * Counts bytes that arrive through toDestinationSocket and are written to the local socket.
   */
  private val receivedBytesCounter: LongCounter

  init {
    // toInt keeps only the low 32 bits of the literal; decryptString only finds the right table
    // slot when called with the key that matches its id.
    val stringKey = 127252842810078L.toInt()
    meter = TelemetryManager.getMeter(RDCT)
    // Both counters take their name and unit from the decoded string table and are built once per
    // instance.
    sentBytesCounter = meter.counterBuilder(decryptString(-1551737730 - 39408, -1551737730 - 48424, stringKey))
      .setUnit(decryptString(-1551737730 - 39407, 1551737730 + 43131, stringKey)).build()
    receivedBytesCounter = meter.counterBuilder(decryptString(-1551737730 - 39414, -1551737730 - 29981, stringKey))
      .setUnit(decryptString(-1551737730 - 39413, 1551737730 + 27947, stringKey)).build()

    logger.info(decryptString(-1551737730 - 39412, -1551737730 - 27626, stringKey) + rdPort.portNumber)

    // Only logs each state change; the value is read again from valueOrNull, so it may be null.
    rdPort.rdPortState.advise(lifetime) {
      val stateKey = 48042745508850L.toInt()
      logger.debug { decryptString(758633160 + 43194, 758633160 + 28315, stateKey) + rdPort.rdPortState.valueOrNull?.readable() }
    }

    // One scheduler per port, shared by every connection; monitorConnection passes it to each
    // connection's setScheduler.
    val scheduler = SingleThreadScheduler(lifetime, decryptString(-1551737730 - 39411, -1551737730 - 54991, stringKey) + rdPort.portNumber)
    // The lambda runs once per connection with a nested lifetime lt, and everything below is tied
    // to lt rather than to the port's lifetime.
    rdPort.connections.view(lifetime) { lt: Lifetime, _: Int, rdConnection: RdConnection ->
      val connectionKey = 31056088018477L.toInt()
      logger.debug {
        decryptString(820498200 + 5952, 820498200 + 346, connectionKey) + rdConnection.connectionId +
        decryptString(820498200 + 5951, -820498200 + 11335, connectionKey) + rdConnection.clientInitiatedPortNumber
      }

      // A separate thread is needed because monitorConnection blocks on socket reads; isDaemon
      // keeps these threads from holding the JVM open.
      kotlin.concurrent.thread(name = decryptString(820498200 + 5950, -820498200 - 483, connectionKey) + rdPort.portNumber +
                                      decryptString(820498200 + 5969, 820498200 + 11662, connectionKey) + rdConnection.connectionId,
                               isDaemon = true) {
        val threadKey = 115563341196122L.toInt()
        logger.info(decryptString(1343860710 - 19643, 1343860710 - 30928, threadKey) + rdConnection.connectionId)
        monitorConnection(lt, rdPort, rdConnection, scheduler)
      }

      // Only logs; the socket itself is closed through the onTermination registration inside
      // monitorConnection.
      lt.onTermination {
        val terminationKey = 109027398423062L.toInt()
        logger.debug { decryptString(346418010 - 37114, -346418010 + 50199, terminationKey) + rdConnection.connectionId }
      }
    }
  }

  /**
   * Runs on the per-connection thread: opens the local socket, attaches the shutdown and data
   * handlers, fires ready, then blocks reading until end of stream, timeout, an error or lt
   * ending, and finally signals both directions shut.
   */
  private fun monitorConnection(lt: Lifetime, port: RdForwardedPort, rdConnection: RdConnection, scheduler: IScheduler) {
    val stringKey = 99571152232295L.toInt()
    val p = port.portNumber
    rdConnection.setScheduler(scheduler)
    val connectionId = rdConnection.connectionId

    // Connects to the loopback address at the forwarded port number, so the target must listen
    // locally on that same port.
    val socket = try {
      Socket(InetAddress.getLoopbackAddress(), p)
    }
    catch (e: IOException) {
      logger.warn(decryptString(-925354200 - 57323, 925485270 - 52789, stringKey) + p +
                  decryptString(-925354200 - 57324, 925354200 + 51611, stringKey) + connectionId, e)

      // On connect failure both shutdown signals go out so the peer learns that neither direction
      // will carry data; ready is never fired on this path.
      rdConnection.destinationSocketInputShutdown.fire(Unit)
      rdConnection.destinationSocketOutputShutdown.fire(Unit)

      return
    }
    // Closing the socket when lt ends also unblocks a read pending in the loop below, which then
    // ends through the SocketException branch.
    lt.onTermination(socket)
    logger.debug {
      decryptString(-925354200 - 57321, 925354200 + 52896, stringKey) + p +
      decryptString(-925354200 - 57322, 925485270 - 53769, stringKey) + connectionId
    }

    // A value of zero or less leaves the socket's timeout untouched; a positive value makes a
    // silent socket end the loop below rather than retry.
    val timeout = Registry.intValue(decryptString(-925354200 - 57327, -925354200 - 64126, stringKey))

    if (timeout > 0) {
      socket.soTimeout = timeout
    }
    // The peer's input side is gone, so this side stops writing: the local socket's output is shut
    // down, which mirrors a half-close.
    rdConnection.acceptedConnectionSocketInputShutdown.advise(lt) {
      val shutdownKey = 78338241548825L.toInt()
      try {
        logger.debug {
          decryptString(1961986830 - 61614, -1961986830 + 61201, shutdownKey) + p +
          decryptString(1961986830 - 61607, 1961986830 - 48015, shutdownKey) + connectionId
        }
        socket.shutdownOutput()
        // the socket is closed only once both directions have been shut down
        if (socket.isInputShutdown) {
          if (logger.isDebugEnabled) {
            logger.debug(decryptString(1961986830 - 61608, -1961986830 + 37437, shutdownKey) + p +
                         decryptString(1961986830 - 61609, -1961986830 + 49451, shutdownKey) + connectionId)
          }
          socket.close()
        }
      }
      catch (e: Throwable) {
        logger.warn(decryptString(1961986830 - 61610, 1961986830 - 53236, shutdownKey) + p +
                    decryptString(1961986830 - 61609, -1961986830 + 49451, shutdownKey) + connectionId, e)
      }

    }
    // Mirror of the handler above: the peer stopped sending, so the local input is shut, and the
    // socket closes once output was shut too.
    rdConnection.acceptedConnectionSocketOutputShutdown.advise(lt) {
      val shutdownKey = 107064291317093L.toInt()
      try {
        logger.debug {
          decryptString(653383950 + 50169, -653383950 - 47902, shutdownKey) + p +
          decryptString(653383950 + 50187, -653383950 - 62865, shutdownKey) + connectionId
        }
        socket.shutdownInput()
        // the socket is closed only once both directions have been shut down
        if (socket.isOutputShutdown) {
          if (logger.isDebugEnabled) {
            logger.debug(decryptString(653383950 + 50168, -653383950 - 42993, shutdownKey) + p +
                         decryptString(653383950 + 50187, -653383950 - 62865, shutdownKey) + connectionId)
          }
          socket.close()
        }
      }
      catch (e: Throwable) {
        logger.warn(decryptString(653383950 + 50167, 653383950 + 59096, shutdownKey) + p +
                    decryptString(653383950 + 50187, -653383950 - 62865, shutdownKey) + connectionId, e)
      }
    }

    // The counter is updated before the write, so bytes of a failed write are still counted as
    // received.
    rdConnection.toDestinationSocket.advise(lt) {
      val trafficKey = 89821344833578L.toInt()
      try {
        receivedBytesCounter.add(it.bytes.size.toLong())
        logger.trace {
          decryptString(-693753510 - 16654, -693753510 - 29053, trafficKey) + it.counter +
          decryptString(-693753510 - 16653, -693753510 - 40556, trafficKey) + connectionId
        }
        socket.getOutputStream().write(it.bytes)
      }
      catch (e: IOException) {
        // A failed write is reported through destinationSocketOutputShutdown; the socket is not
        // closed here but by lt or by the shutdown handlers.
        logger.debug(decryptString(-693753510 - 16652, -693753510 - 42804, trafficKey) + p +
                     decryptString(-693753510 - 16644, 693753510 + 28040, trafficKey) + connectionId, e)
        rdConnection.destinationSocketOutputShutdown.fire(Unit)
      }
    }


    // The guard skips building this long message when debug logging is off.
    if (logger.isDebugEnabled) {
      logger.debug(
        decryptString(-925354200 - 57328, 925485270 - 54216, stringKey) + rdConnection.clientInitiatedPortNumber +
        decryptString(-925354200 - 57325, 925354200 + 65411, stringKey) + port.rdPortState.valueOrNull?.socketAddress?.port +
        decryptString(-925354200 - 57326, 925354200 + 53344, stringKey) + p +
        decryptString(-925354200 - 57347, -925485270 + 64269, stringKey) + connectionId)
    }
    // Fired only after every handler above is attached, so data or shutdown events that follow
    // ready already find a subscriber.
    rdConnection.ready.fire(Unit)

    // One 4 MiB buffer is reused for every read; this works because each packet sent below copies
    // its bytes out of it.
    val bufferSize = 4 * 1024 * 1024
    val buffer = ByteArray(bufferSize)

    // Sequence number of packets sent to the server, starting at 0 and increased only after a
    // successful fire.
    var package_counter = 0
    // Liveness is checked only between reads; a read already blocked learns of termination through
    // the socket close registered above.
    loop@ while (lt.isAlive) {
      try {
        logger.trace { decryptString(-925354200 - 57348, -925485270 + 54791, stringKey) + connectionId }
        val bytesRead = socket.getInputStream().read(buffer)
        // With a non-empty buffer a blocking read returns at least one byte or -1, so 0 is treated
        // as an unexpected state and ends the loop.
        when (bytesRead) {
          -1 -> {
            logger.debug { decryptString(-925354200 - 57345, 925485270 - 62763, stringKey) + connectionId }
            break@loop
          }
          0 -> {
            logger.error(decryptString(-925354200 - 57346, 925485270 - 63542, stringKey) + connectionId)
            break@loop
          }
          else -> sentBytesCounter.add(bytesRead.toLong())
        }
        logger.trace {
          decryptString(-925354200 - 57351, -925354200 - 47020, stringKey) + package_counter +
          decryptString(-925354200 - 57352, -925485270 + 52974, stringKey) + bytesRead +
          decryptString(-925354200 - 57349, -925354200 - 59708, stringKey) + connectionId
        }
        // take copies just the bytes read; for example a read of 1500 bytes sends a 1500-byte
        // array tagged with the current counter, and the buffer can be overwritten on the next
        // read.
        rdConnection.toServerSocket.fire(DebugTrafficInfo(package_counter, buffer.take(bytesRead).toByteArray()))
        package_counter++
      }
      catch (e: SocketTimeoutException) {
        if (logger.isDebugEnabled) {
          logger.debug(decryptString(-925354200 - 57350, -925485270 + 58955, stringKey) + socket.soTimeout +
                       decryptString(-925354200 - 57339, 925485270 - 60943, stringKey) + connectionId)
        }
        break
      }
      catch (e: SocketException) {
        logger.warn(decryptString(-925354200 - 57337, -925354200 - 53422, stringKey) + e.javaClass +
                    decryptString(-925354200 - 57338, -925354200 - 61881, stringKey) +
                    (e.message ?: decryptString(-925354200 - 57340, -925354200 - 58507, stringKey)) +
                    decryptString(-925354200 - 57343, 925354200 + 60805, stringKey) + connectionId)
        break
      }
      catch (e: IOException) {
        logger.warn(decryptString(-925354200 - 57344, 925354200 + 51283, stringKey) + connectionId, e)
        break
      }
      catch (e: Throwable) {
        logger.warn(decryptString(-925354200 - 57341, 925354200 + 50005, stringKey) + connectionId, e)
        break
      }
    }

    logger.debug {
      decryptString(-925354200 - 57342, 925354200 + 51451, stringKey) + connectionId +
      decryptString(-925354200 - 57363, -925354200 - 55784, stringKey) + lt.isAlive
    }

    // Whatever ended the loop, both shutdown signals are fired, the same as when the connect
    // fails.
    rdConnection.destinationSocketInputShutdown.fire(Unit)
    rdConnection.destinationSocketOutputShutdown.fire(Unit)
  }

  /**
   * Holds the decoded string table, its cache and the logger that are shared by all instances.
   */
  companion object {
    // Encoded string constants, unpacked once when the class is loaded
    private val stringTable: Array<String?> = arrayOfNulls<String>(56).also { table ->
      val next = readStringChunks("", '\b'.code, 21, table, 0)
      readStringChunks("", '2'.code, 12, table, next)
    }
    /**
     * Same size as stringTable and indexed by the same slot, so a slot computed by decryptString
     * must lie in 0..55.
     */
    private val stringCache = arrayOfNulls<String>(56)

    private val logger = Logger.getInstance(Companion::class.java)

    // Splits data into length-prefixed chunks (the first length is given) and stores each decoded chunk
    private fun readStringChunks(data: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
      // Index of the next table slot to fill; its final value is returned so a later run can
      // continue from it.
      var count = start
      var length = firstLength
      // Starting at -1 makes the increment at the top of the loop land on 0 for the first chunk
      // and skip each length character after that.
      var position = -1
      while (true) {
        position++
        into[count++] = decodeChunk(data.substring(position, position + length), key)
        position += length
        if (position >= data.length) {
          return count
        }
        // The character after a chunk gives the next chunk's length; for example with firstLength
        // 3 and data abc, then a char of code 2, then de, the chunks read are abc and de, and the
        // method returns start + 2.
        length = data[position].code
      }
    }

    /**
     * Every character is XORed with key xor a mask that cycles through seven fixed values by
     * position, so the same character decodes differently at different positions.
     */
    private fun decodeChunk(chunk: String, key: Int): String {
      val chars = chunk.toCharArray()
      var index = 0
      do {
        val mask = when (index % 7) {
          0 -> 68
          1 -> 78
          2 -> 67
          3 -> 55
          4 -> 103
          5 -> 71
          else -> 86
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
        index++
      }
      while (index < chars.size)
      // Interning lets equal decoded strings share one instance.
      return String(chars).intern()
    }

    // Decodes a string constant from the table on first use and caches it
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      // The xor with a constant and the 16-bit mask turn the id and key pair into a table index;
      // each call site passes a pair that maps to its own slot.
      val slot = (id xor key xor 0xffffc852.toInt()) and 0xffff
      // Decoding happens once per slot; later calls return the cached string.
      if (stringCache[slot] == null) {
        val chars = stringTable[slot]!!.toCharArray()
        // The low byte of the first character selects a shift from a fixed 256-entry table, where
        // the else branch covers 255.
        val shift = when (chars[0].code and 0xff) {
          0 -> 230
          1 -> 201
          2 -> 103
          3 -> 4
          4 -> 33
          5 -> 118
          6 -> 179
          7 -> 119
          8 -> 177
          9 -> 32
          10 -> 131
          11 -> 12
          12 -> 102
          13 -> 235
          14 -> 5
          15 -> 37
          16 -> 178
          17 -> 136
          18 -> 183
          19 -> 110
          20 -> 128
          21 -> 214
          22 -> 254
          23 -> 90
          24 -> 20
          25 -> 142
          26 -> 239
          27 -> 197
          28 -> 210
          29 -> 233
          30 -> 248
          31 -> 130
          32 -> 138
          33 -> 159
          34 -> 39
          35 -> 72
          36 -> 176
          37 -> 220
          38 -> 19
          39 -> 63
          40 -> 149
          41 -> 163
          42 -> 120
          43 -> 182
          44 -> 15
          45 -> 10
          46 -> 160
          47 -> 27
          48 -> 82
          49 -> 186
          50 -> 185
          51 -> 94
          52 -> 101
          53 -> 229
          54 -> 122
          55 -> 26
          56 -> 147
          57 -> 208
          58 -> 79
          59 -> 152
          60 -> 84
          61 -> 205
          62 -> 30
          63 -> 188
          64 -> 83
          65 -> 169
          66 -> 29
          67 -> 139
          68 -> 42
          69 -> 181
          70 -> 34
          71 -> 123
          72 -> 218
          73 -> 127
          74 -> 49
          75 -> 211
          76 -> 202
          77 -> 35
          78 -> 249
          79 -> 75
          80 -> 61
          81 -> 171
          82 -> 192
          83 -> 99
          84 -> 244
          85 -> 1
          86 -> 69
          87 -> 25
          88 -> 80
          89 -> 48
          90 -> 173
          91 -> 187
          92 -> 106
          93 -> 212
          94 -> 144
          95 -> 215
          96 -> 125
          97 -> 7
          98 -> 250
          99 -> 242
          100 -> 51
          101 -> 6
          102 -> 141
          103 -> 47
          104 -> 132
          105 -> 238
          106 -> 111
          107 -> 77
          108 -> 133
          109 -> 180
          110 -> 85
          111 -> 22
          112 -> 45
          113 -> 213
          114 -> 114
          115 -> 116
          116 -> 222
          117 -> 204
          118 -> 68
          119 -> 245
          120 -> 255
          121 -> 251
          122 -> 50
          123 -> 3
          124 -> 71
          125 -> 252
          126 -> 200
          127 -> 232
          128 -> 140
          129 -> 151
          130 -> 170
          131 -> 52
          132 -> 21
          133 -> 207
          134 -> 161
          135 -> 23
          136 -> 97
          137 -> 24
          138 -> 55
          139 -> 70
          140 -> 164
          141 -> 91
          142 -> 135
          143 -> 241
          144 -> 98
          145 -> 199
          146 -> 224
          147 -> 95
          148 -> 40
          149 -> 231
          150 -> 191
          151 -> 28
          152 -> 43
          153 -> 198
          154 -> 209
          155 -> 93
          156 -> 206
          157 -> 146
          158 -> 221
          159 -> 243
          160 -> 190
          161 -> 59
          162 -> 253
          163 -> 13
          164 -> 112
          165 -> 117
          166 -> 217
          167 -> 78
          168 -> 18
          169 -> 11
          170 -> 143
          171 -> 92
          172 -> 172
          173 -> 124
          174 -> 158
          175 -> 9
          176 -> 74
          177 -> 219
          178 -> 150
          179 -> 223
          180 -> 175
          181 -> 145
          182 -> 58
          183 -> 167
          184 -> 36
          185 -> 194
          186 -> 168
          187 -> 137
          188 -> 66
          189 -> 227
          190 -> 38
          191 -> 8
          192 -> 165
          193 -> 56
          194 -> 16
          195 -> 76
          196 -> 62
          197 -> 100
          198 -> 134
          199 -> 88
          200 -> 14
          201 -> 46
          202 -> 105
          203 -> 237
          204 -> 86
          205 -> 193
          206 -> 174
          207 -> 41
          208 -> 126
          209 -> 31
          210 -> 0
          211 -> 108
          212 -> 203
          213 -> 240
          214 -> 166
          215 -> 115
          216 -> 148
          217 -> 236
          218 -> 81
          219 -> 156
          220 -> 54
          221 -> 184
          222 -> 44
          223 -> 53
          224 -> 155
          225 -> 73
          226 -> 96
          227 -> 129
          228 -> 109
          229 -> 246
          230 -> 2
          231 -> 113
          232 -> 121
          233 -> 67
          234 -> 64
          235 -> 65
          236 -> 162
          237 -> 154
          238 -> 157
          239 -> 228
          240 -> 57
          241 -> 153
          242 -> 60
          243 -> 234
          244 -> 189
          245 -> 247
          246 -> 107
          247 -> 196
          248 -> 225
          249 -> 216
          250 -> 17
          251 -> 226
          252 -> 89
          253 -> 195
          254 -> 104
          else -> 87
        }
        // The low byte of seed xor key starts the key for even positions and the second byte
        // starts the key for odd positions, each reduced by shift and wrapped into 0..255; for
        // example a low byte of 10 with shift 20 gives -10, which becomes 246.
        val mixed = seed xor key
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Each character is XORed with its stream's key, and that key is then rotated right by 3
        // within 8 bits and mixed with the decoded character; for example evenKey 1 and a decoded
        // code of 65 give (0 or 32) xor 65, which is 97.
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[position].code) and 0xff
          }
          else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[position].code) and 0xff
          }
        }
        // The decoded string is interned and cached, so each slot is decoded at most once.
        stringCache[slot] = String(chars).intern()
      }
      return stringCache[slot]!!
    }
  }
}
