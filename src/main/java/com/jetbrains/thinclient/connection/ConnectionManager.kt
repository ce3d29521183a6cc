/*
 * Watches whether protocol pings are answered for one client session and, while they are not,
 * follows a flow of connection info, starting a fresh connection attempt for each non-null value
 * under its own lifetime. An attempt gets endpoints from the connector, waits for the selector to
 * choose a connection and asks the approver whether this client may join. On approval it hands the
 * connection to the transport and waits until the transport state leaves IDLE. When pings answer
 * again, the following is cancelled and the outage length is reported to the lifecycle usage
 * logger. Log and error texts come from a companion table that is decoded on first use and cached.
 */
package com.jetbrains.thinclient.connection

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.connection.ConnectionState
import com.jetbrains.rd.platform.codeWithMe.connection.ConnectionStates
import com.jetbrains.rd.platform.codeWithMe.connection.approval.Approved
import com.jetbrains.rd.platform.codeWithMe.connection.approval.ClientApprover
import com.jetbrains.rd.platform.codeWithMe.connection.approval.Denied
import com.jetbrains.rd.platform.codeWithMe.connection.endpoint.selection.EndpointSelector
import com.jetbrains.rd.platform.codeWithMe.connector.SuccessfulConnection
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.threading.coroutines.nextValue
import com.jetbrains.thinclient.diagnostics.ProtocolPingTracker
import com.jetbrains.thinclient.connection.errors.ConsentView
import java.util.concurrent.atomic.AtomicLong
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Built only through startConnection in the companion, so each instance exists just for the
 * duration of one monitorPings call for its session.
 */
class ConnectionManager private constructor(val session: ClientSession2) {
    /**
     * Each call to next() ends the lifetime handed out before it, so a newer connection attempt
     * ends the older one; all of them are nested under the session lifetime and end with it.
     */
    private val lifetimes = SequentialLifetimes(session.lifetime)

    private val transport = session.transport
    private val clientName =  session.transport.clientName
    private val clientId = session.transport.clientId
    /**
     * The session's trace context, reported as the connection id when a reconnection succeeds.
     */
    private val connectionId = session.connectData.tracecontext

    /**
     * Puts the client name between two decoded fragments ahead of the message; the optional
     * throwable goes to the logger with it.
     */
    private fun log(text: String, e: Throwable? = null) {
        // Only the low 32 bits of this key reach decodeString, through toInt().
        val key = 63509007509472L
        LOG.info(decodeString(673904749, 673905259, key.toInt()) + clientName + decodeString(673904748, 673899162, key.toInt()) + text, e)
    }

    /**
     * Any throwable from this method, including ConsentView, is caught by the runCatching in
     * observeConnectionInfo, which then terminates transportLt.
     */
    private suspend fun connect(transportLt: Lifetime, connectionInfo: ConnectionInfo?) {
        val key = 114137866347651L
        val endpointSelector = EndpointSelector(transportLt)

        // The connector result is cast to SuccessfulConnection. Any other result type makes the
        // cast throw, and that throw ends this attempt through the caller's failure handling.
        val connectionEndpoints = (ThinClientConnector.connect(transportLt, connectionInfo, null) as SuccessfulConnection).context
        endpointSelector.addEndpoints(connectionEndpoints)
        log(decodeString(889551628, 889530700, key.toInt()))
        // Suspends until the selector, fed with the endpoints above, yields a connection within
        // transportLt.
        val connection = endpointSelector.awaitConnection(transportLt)
        LOG.info(decodeString(889551629, -889544642, key.toInt()) + clientName + decodeString(889551626, -889532778, key.toInt()) + connection.name)
        // The configuration is resolved again on every attempt, so approval follows the registry
        // state at the moment of this attempt.
        val configurationResolve = GlobalRegistry.resolver().resolve()
        val clientResolved = ClientApprover.resolve(clientId, configurationResolve, connection)

        // The approver gives one of three outcomes: Denied, Approved or null.
        when (clientResolved) {
            is Denied -> throw ConsentView(transport.name + decodeString(889551627, -889552801, key.toInt()))
            is Approved -> {
                LOG.info(transport.clientName + decodeString(889551624, -889528040, key.toInt()) + clientId.value)
                log(decodeString(889551622, -889551954, key.toInt()) + connection.name)
                // The transport receives the connection before the wait below. The wait can only
                // finish once the transport state moves away from IDLE.
                transport.setConnection(connection)
                log(decodeString(889551623, -889530538, key.toInt()))
                // Suspends until the transport state holds a value other than IDLE.
                transport.state.nextValue {
                    isNotIdle(it)
                }
                // Runs only after the transport has left IDLE.
                transport.maybeOpenWindow()
            }
            // With no decision, the chosen connection's value is terminated before the consent
            // error is thrown. In the Denied branch the connection is not terminated here.
            null -> {
                connection.value.terminate()
                throw ConsentView(transport.name + decodeString(889551625, 889524812, key.toInt()))
            }
        }
    }

    /**
     * Returns Nothing because collecting a StateFlow never completes. Only cancellation ends this
     * function, and coroutineScope then cancels every attempt launched inside it.
     */
    private suspend fun observeConnectionInfo(connectionInfoFlow: StateFlow<ConnectionInfo?>): Nothing = coroutineScope {
        connectionInfoFlow.collect { connectionInfo ->
            if (connectionInfo == null) return@collect
            // Null values are skipped before this point, so they leave the running attempt alone.
            // A non-null value ends the previous attempt's lifetime. For example, info A followed
            // by info B terminates A's lifetime when B arrives.
            val connectionLifetime = lifetimes.next()
            // Launched so the collector keeps receiving newer values while an attempt is suspended
            // in connect.
            launch {
                // A failure is not rethrown. It only terminates this attempt's lifetime, so the
                // collector keeps going and the next non-null value starts a new attempt.
                runCatching { connect(connectionLifetime, connectionInfo) }
                    .onFailure { connectionLifetime.terminate() }
            }
        }
    }

    /**
     * Suspends while collecting ping responsiveness. Connection info is observed only during
     * periods when pings go unanswered.
     */
    private suspend fun monitorPings(connectionInfoFlow: StateFlow<ConnectionInfo?>, protocolPingTracker: ProtocolPingTracker) {
        coroutineScope {
            launch {
                // Long.MAX_VALUE marks that no unresponsive period is open. Any other value is the
                // wall-clock millisecond when the current outage began.
                val unresponsiveSince = AtomicLong(Long.MAX_VALUE)
                // collectLatest cancels the block still running for the previous value. That is
                // what stops observeConnectionInfo, which never returns, once a new responsiveness
                // value arrives. For example, false at 1000 ms stores 1000 and starts observing.
                // True at 4500 ms cancels the observation and logs a 3500 ms reconnection.
                protocolPingTracker.isPingResponsive.collectLatest { isResponsive ->
                    if (isResponsive) {
                        unresponsiveSince.let {
                            // A true value with no outage on record, such as the first value, logs
                            // nothing.
                            if (it.get() != Long.MAX_VALUE) {
                                logReconnection((System.currentTimeMillis() - it.get()).milliseconds)
                            }
                            // Resets the marker so the next false value opens a new period.
                            it.set(Long.MAX_VALUE)
                        }
                    } else {
                        unresponsiveSince.let {
                            // Observation starts only for the false value that opens a period,
                            // because a stored start time makes this check fail.
                            if (it.get() == Long.MAX_VALUE) {
                                it.set(System.currentTimeMillis())
                                // one reconnection scope per unresponsive period; cancelled when pings recover
                                observeConnectionInfo(connectionInfoFlow)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends one reconnection-succeeded event with the project trace context, a fixed true flag,
     * the connection id, the current direct and UI-thread pings truncated to Int, and the outage
     * length in whole milliseconds.
     */
    private fun logReconnection(reconnectionDuration: Duration) {
        session.protocolPingTracker.let { ppg ->
            CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onReconnectionSucceeded(
                session.connectData.projectTracecontext,
                true,
                connectionId,
                ppg.pingDirect.value.toInt(),
                ppg.pingUiThread.value.toInt(),
                reconnectionDuration.inWholeMilliseconds
            )
        }
    }

    /**
     * Predicate for the wait in connect. Every state other than IDLE counts.
     */
    private fun isNotIdle(state: ConnectionState): Boolean = state != ConnectionStates.IDLE

    /**
     * Holds the text table shared by every instance, the logger and the only way to create a
     * manager.
     */
    companion object {
        /**
         * Filled once in init with 14 entries, in the order the chunks appear in the two blobs.
         */
        private val encodedStrings: Array<String?>
        /**
         * Decoded cache with the same 14 slots. A slot stays null until decodeString first asks
         * for it.
         */
        private val decodedStrings: Array<String?>

        // Builds the obfuscated string table from two encoded blobs.
        init {
            // Walks the first blob, then the second. The first chunk of each blob has a fixed
            // length, and each later chunk's length is read from the character right after the
            // previous chunk.
            val strings = arrayOfNulls<String>(14)
            var count = 0
            var blob = ""
            var blobLength = blob.length
            var chunkLength = 39
            var blobKey = 81
            var position = -1
            var secondBlob = false
            while (true) {
                // Steps past the length character, or from -1 to 0 at the start of a blob.
                position++
                val chars = blob.substring(position, position + chunkLength).toCharArray()
                var charIndex = 0
                do {
                    // The per-character key cycles through seven values by position and is XORed
                    // with the blob key before being applied.
                    val roundKey = when (charIndex % 7) {
                        0 -> 79
                        1 -> 51
                        2 -> 92
                        3 -> 100
                        4 -> 95
                        5 -> 114
                        else -> 50
                    }
                    chars[charIndex] = (chars[charIndex].code xor (blobKey xor roundKey)).toChar()
                    charIndex++
                } while (charIndex < chars.size)
                // Entries are stored in reading order, so the slot numbers in decodeString depend
                // on this order.
                strings[count++] = String(chars).intern()
                position += chunkLength
                // While characters remain, the one at position gives the next chunk length and the
                // loop reads again.
                if (position < blobLength) {
                    chunkLength = blob[position].code
                    continue
                }
                // Stops after the second blob is used up. Otherwise it switches to that blob with
                // its own first chunk length and key.
                if (secondBlob) break
                blob = ""
                blobLength = blob.length
                chunkLength = 5
                blobKey = 47
                position = -1
                secondBlob = true
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(14)
        }

        private val LOG: Logger = Logger.getInstance(Companion::class.java)

        // Decodes and caches the string table entry selected by the arguments.
        private fun decodeString(index: Int, seed: Int, key: Int): String {
            // The slot comes from the index mixed with the caller's key and a constant, kept to
            // the low 16 bits. It must land in 0..13 or the array access throws.
            val slot = (index xor key xor 0xffffdf8d.toInt()) and 0xffff
            // Only the first request for a slot decodes it. Later calls return the cached string.
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                // The low byte of the entry's first character selects a shift from a 256-entry
                // table.
                val shift = when (chars[0].code and 0xff) {
                    0 -> 52
                    1 -> 181
                    2 -> 151
                    3 -> 54
                    4 -> 67
                    5 -> 50
                    6 -> 28
                    7 -> 237
                    8 -> 142
                    9 -> 124
                    10 -> 158
                    11 -> 184
                    12 -> 183
                    13 -> 37
                    14 -> 202
                    15 -> 180
                    16 -> 140
                    17 -> 36
                    18 -> 101
                    19 -> 105
                    20 -> 206
                    21 -> 72
                    22 -> 186
                    23 -> 210
                    24 -> 179
                    25 -> 217
                    26 -> 254
                    27 -> 118
                    28 -> 190
                    29 -> 222
                    30 -> 248
                    31 -> 56
                    32 -> 38
                    33 -> 114
                    34 -> 230
                    35 -> 153
                    36 -> 165
                    37 -> 85
                    38 -> 225
                    39 -> 126
                    40 -> 201
                    41 -> 65
                    42 -> 63
                    43 -> 48
                    44 -> 83
                    45 -> 91
                    46 -> 195
                    47 -> 192
                    48 -> 219
                    49 -> 136
                    50 -> 144
                    51 -> 115
                    52 -> 113
                    53 -> 8
                    54 -> 148
                    55 -> 253
                    56 -> 218
                    57 -> 98
                    58 -> 249
                    59 -> 100
                    60 -> 81
                    61 -> 123
                    62 -> 135
                    63 -> 197
                    64 -> 17
                    65 -> 221
                    66 -> 134
                    67 -> 228
                    68 -> 131
                    69 -> 76
                    70 -> 87
                    71 -> 194
                    72 -> 4
                    73 -> 193
                    74 -> 70
                    75 -> 30
                    76 -> 49
                    77 -> 187
                    78 -> 109
                    79 -> 21
                    80 -> 77
                    81 -> 22
                    82 -> 224
                    83 -> 92
                    84 -> 122
                    85 -> 146
                    86 -> 234
                    87 -> 244
                    88 -> 75
                    89 -> 175
                    90 -> 51
                    91 -> 150
                    92 -> 121
                    93 -> 198
                    94 -> 20
                    95 -> 182
                    96 -> 86
                    97 -> 44
                    98 -> 111
                    99 -> 35
                    100 -> 112
                    101 -> 10
                    102 -> 24
                    103 -> 73
                    104 -> 163
                    105 -> 96
                    106 -> 216
                    107 -> 235
                    108 -> 40
                    109 -> 149
                    110 -> 93
                    111 -> 176
                    112 -> 209
                    113 -> 16
                    114 -> 137
                    115 -> 238
                    116 -> 212
                    117 -> 172
                    118 -> 107
                    119 -> 119
                    120 -> 95
                    121 -> 185
                    122 -> 130
                    123 -> 204
                    124 -> 164
                    125 -> 59
                    126 -> 188
                    127 -> 0
                    128 -> 18
                    129 -> 7
                    130 -> 1
                    131 -> 79
                    132 -> 89
                    133 -> 174
                    134 -> 138
                    135 -> 129
                    136 -> 245
                    137 -> 11
                    138 -> 231
                    139 -> 128
                    140 -> 241
                    141 -> 104
                    142 -> 214
                    143 -> 26
                    144 -> 27
                    145 -> 252
                    146 -> 55
                    147 -> 208
                    148 -> 223
                    149 -> 132
                    150 -> 243
                    151 -> 116
                    152 -> 125
                    153 -> 169
                    154 -> 229
                    155 -> 189
                    156 -> 82
                    157 -> 33
                    158 -> 13
                    159 -> 133
                    160 -> 62
                    161 -> 205
                    162 -> 106
                    163 -> 19
                    164 -> 14
                    165 -> 120
                    166 -> 156
                    167 -> 97
                    168 -> 147
                    169 -> 167
                    170 -> 23
                    171 -> 41
                    172 -> 88
                    173 -> 43
                    174 -> 103
                    175 -> 90
                    176 -> 246
                    177 -> 160
                    178 -> 171
                    179 -> 42
                    180 -> 12
                    181 -> 196
                    182 -> 6
                    183 -> 71
                    184 -> 233
                    185 -> 226
                    186 -> 220
                    187 -> 64
                    188 -> 9
                    189 -> 162
                    190 -> 145
                    191 -> 47
                    192 -> 177
                    193 -> 69
                    194 -> 110
                    195 -> 242
                    196 -> 80
                    197 -> 239
                    198 -> 199
                    199 -> 53
                    200 -> 15
                    201 -> 157
                    202 -> 251
                    203 -> 94
                    204 -> 39
                    205 -> 161
                    206 -> 78
                    207 -> 141
                    208 -> 159
                    209 -> 25
                    210 -> 232
                    211 -> 66
                    212 -> 143
                    213 -> 117
                    214 -> 213
                    215 -> 108
                    216 -> 127
                    217 -> 178
                    218 -> 34
                    219 -> 155
                    220 -> 250
                    221 -> 32
                    222 -> 46
                    223 -> 154
                    224 -> 2
                    225 -> 191
                    226 -> 166
                    227 -> 74
                    228 -> 215
                    229 -> 173
                    230 -> 203
                    231 -> 58
                    232 -> 200
                    233 -> 57
                    234 -> 102
                    235 -> 236
                    236 -> 3
                    237 -> 168
                    238 -> 227
                    239 -> 247
                    240 -> 240
                    241 -> 45
                    242 -> 68
                    243 -> 5
                    244 -> 29
                    245 -> 170
                    246 -> 211
                    247 -> 207
                    248 -> 99
                    249 -> 60
                    250 -> 139
                    251 -> 255
                    252 -> 61
                    253 -> 152
                    254 -> 31
                    else -> 84
                }
                // Two 8-bit starting keys come from the low byte and the second byte of seed xor
                // key, each reduced by the shift.
                val mixed = seed xor key
                var evenKey = (mixed and 0xff) - shift
                // Wraps a negative difference back into 0..255. For example, a low byte of 10 with
                // a shift of 52 gives -42, which becomes 214.
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate keys. After each character, its key is
                // rotated right by 3 within 8 bits and XORed with the character just produced, so
                // each output depends on earlier characters of the same parity.
                for (position in chars.indices) {
                    if (position % 2 == 0) {
                        chars[position] = (chars[position].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
                    } else {
                        chars[position] = (chars[position].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
                    }
                }
                // The result is interned and cached, so repeated lookups return the same String
                // instance.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }

        /**
         * Suspends for as long as ping monitoring runs. Cancelling the calling coroutine stops the
         * monitoring and any connection observation started by it.
         */
        suspend fun startConnection(session: ClientSession2, connectionInfoFlow: StateFlow<ConnectionInfo?>) {
            ConnectionManager(session).monitorPings(connectionInfoFlow, session.protocolPingTracker)
        }
    }
}
