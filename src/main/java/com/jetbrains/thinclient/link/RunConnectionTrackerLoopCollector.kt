/*
 * Handles each command from a flow of connection commands and keeps at most one tracked connection
 * at a time in Ref holders shared with the caller. A Disconnect stops and forgets the current
 * tracking job. A NewConnection either hands the new URI to a still-active job through its state
 * flow, or runs ConnectionFlow and, on success, launches a tracking coroutine in the given scope.
 * Failure, an incompatible build or cancellation is logged and ends the loop. Log texts and the
 * coroutine name come from decodeString, which decodes entries from the companion's tables on
 * first use and caches them.
 */
package com.jetbrains.thinclient.link

import com.jetbrains.rd.platform.codeWithMe.host.CodeWithMeHost
import com.jetbrains.thinclient.connection.ConnectionFlow
import com.jetbrains.thinclient.connection.ConnectionSettings
import com.jetbrains.thinclient.connection.config.ConnectionDefaults
import com.jetbrains.thinclient.connection.result.Cancelled
import com.jetbrains.thinclient.connection.result.Failure
import com.jetbrains.thinclient.connection.result.IncompatibleBuild
import com.jetbrains.thinclient.connection.result.Success

import java.net.URI

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * lastConnection and lastLink are Ref holders, so every write here is seen by whoever created them
 * and persists between emit calls; the collector itself keeps no other state.
 */
internal class RunConnectionTrackerLoopCollector(
    private val loop: LinkConnectionLoop,
    private val lastConnection: Ref.ObjectRef<LinkConnectionLoop.ConnectionProcess?>,
    private val lastLink: Ref.ObjectRef<URI?>,
    private val scope: CoroutineScope,
) : FlowCollector<Command> {
    /**
     * A flow delivers values to emit one at a time, so while a NewConnection waits in
     * ConnectionFlow.run, later commands are not handled until it returns.
     */
    override suspend fun emit(request: Command) {
        when (request) {
            is LinkConnectionLoop.Disconnect -> {
                LinkConnectionLoop.logger.info(decodeString(983738985, -983756556, STRING_KEY.toInt()))
                // cancelAndJoin suspends until the tracking coroutine has fully finished before
                // the reference is cleared; when nothing is tracked, the ?. chain makes both steps
                // no-ops.
                lastConnection.element?.job?.cancelAndJoin()
                lastConnection.element = null
            }

            is LinkConnectionLoop.NewConnection -> {
                val uri = request.url

                // CodeWithMeHost is disabled only when the link changes: with lastLink null and
                // uri A it is disabled and A stored, while a second A skips this block.
                if (lastLink.element != uri) {
                    CodeWithMeHost.getInstance().setEnabled(false)
                    lastLink.element = uri
                }

                // A process whose job is no longer active is ignored here and replaced below by a
                // fresh ConnectionFlow run.
                lastConnection.element?.let { connectionProcess ->
                    if (connectionProcess.job.isActive) {
                        val urlFlowOfLastConnection = connectionProcess.urlFlow
                        // The previous URL is read before the value is overwritten so the log line
                        // can show both old and new.
                        val lastUrl = urlFlowOfLastConnection.value.url

                        LinkConnectionLoop.logger.info(
                            "${decodeString(983738984, 983758183, STRING_KEY.toInt())}$lastUrl" +
                                "${decodeString(983738987, -983744764, STRING_KEY.toInt())}$uri"
                        )
                        // Replacing the state flow value is how a running tracker receives the new
                        // URI; returning here means ConnectionFlow is not run again for it.
                        urlFlowOfLastConnection.value = ConnectionSettings(uri)
                        return
                    }
                }
                val connectionFlowArguments = ConnectionFlowArguments(
                    userName = loop.userName,
                    url = uri,
                )
                // The four result types are handled exhaustively; only Success updates
                // lastConnection, so the other branches leave the previous holder value as it was.
                when (val connectionResult = ConnectionFlow.run(connectionFlowArguments)) {
                    is Success -> {
                        LinkConnectionLoop.logger.info(decodeString(983738990, 983738741, STRING_KEY.toInt()))

                        // The state flow is created before the job and stored with it, so later
                        // NewConnection commands reach the tracker through
                        // lastConnection.element.urlFlow.
                        val urlQueue = MutableStateFlow(ConnectionSettings(uri))
                        // The launched job belongs to scope and outlives this emit call; it ends
                        // when the scope is cancelled or a Disconnect cancels it.
                        lastConnection.element = LinkConnectionLoop.ConnectionProcess(
                            urlFlow = urlQueue,
                            job = scope.launch(CoroutineName(decodeString(983738977, -983751755, STRING_KEY.toInt()))) {
                                trackConnection(loop, urlQueue, connectionResult)
                            }
                        )
                    }

                    is Failure -> {
                        LinkConnectionLoop.logger.error("${decodeString(983738989, 983731474, STRING_KEY.toInt())}$uri")
                        // After logging, the whole loop is terminated instead of waiting for
                        // another command.
                        loop.terminate()
                    }

                    is IncompatibleBuild -> {
                        LinkConnectionLoop.logger.error(
                            "${decodeString(983738988, -983730084, STRING_KEY.toInt())}${connectionResult.clientBuild}" +
                                "${decodeString(983738991, -983753230, STRING_KEY.toInt())}${connectionResult.hostBuild}"
                        )
                        loop.terminate()
                    }

                    is Cancelled -> {
                        val logger = LinkConnectionLoop.logger
                        // Suspends on sessionTracker.await() to get the reason that is logged
                        // before the loop terminates.
                        val reason = ConnectionDefaults.getInstance().sessionTracker.await()
                        logger.info("${decodeString(983738986, -983755328, STRING_KEY.toInt())}$reason")
                        loop.terminate()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * decodeString receives this Long through toInt(), which keeps only its low 32 bits.
         */
        private const val STRING_KEY = 11513823577628L

        // Obfuscated string constants, decoded lazily by decodeString.
        private val encodedStrings: Array<String?> = readEncodedStrings()
        /**
         * Cache with the same indices as encodedStrings; a null slot means that entry has not been
         * decoded yet.
         */
        private val decodedStrings: Array<String?> = arrayOfNulls(10)

        /**
         * Walks data in two passes, each with its own seed and first chunk length. A chunk's
         * length is stored in the char just before it, and unmask results fill consecutive slots,
         * so both passes together must yield at most ten chunks. After the first pass the data,
         * length, seed and offset are reset, and the loop breaks once the second pass reaches its
         * end.
         */
        private fun readEncodedStrings(): Array<String?> {
            val strings = arrayOfNulls<String>(10)
            var count = 0
            var data = ""
            var length = data.length
            var chunkLength = '6'.code
            var offset = -1
            var seed = 97
            var secondPart = false
            while (true) {
                // Moves past the length char (or from -1 to 0 at the start of a pass) so the
                // substring begins at the chunk's first char.
                offset++
                strings[count++] = unmask(data.substring(offset, offset + chunkLength), seed)
                offset += chunkLength
                if (offset < length) {
                    chunkLength = data[offset].code
                    continue
                }
                if (secondPart) {
                    break
                }
                data = ""
                length = data.length
                chunkLength = '\u000f'.code
                offset = -1
                seed = 115
                secondPart = true
            }
            return strings
        }

        /**
         * XORs each char with seed combined with one of seven masks chosen by index % 7, so index
         * 7 reuses the mask of index 0; the result is interned.
         */
        private fun unmask(chunk: String, seed: Int): String {
            val chars = chunk.toCharArray()
            var index = 0
            do {
                val mask = when (index % 7) {
                    0 -> 37
                    1 -> 16
                    2 -> 46
                    3 -> 84
                    4 -> 59
                    5 -> 112
                    else -> 45
                }
                chars[index] = (chars[index].code xor (seed xor mask)).toChar()
                index++
            } while (index < chars.size)
            return String(chars).intern()
        }

        /**
         * Lookup used by decodeString on the low byte of the first encoded char; any code outside
         * 0..254 falls to the else branch.
         */
        private fun shiftFor(code: Int): Int = when (code) {
            0 -> 36; 1 -> 22; 2 -> 100; 3 -> 83; 4 -> 32; 5 -> 129; 6 -> 191; 7 -> 80
            8 -> 73; 9 -> 63; 10 -> 16; 11 -> 194; 12 -> 215; 13 -> 222; 14 -> 34; 15 -> 196
            16 -> 41; 17 -> 253; 18 -> 84; 19 -> 159; 20 -> 170; 21 -> 7; 22 -> 143; 23 -> 33
            24 -> 71; 25 -> 90; 26 -> 76; 27 -> 13; 28 -> 89; 29 -> 79; 30 -> 81; 31 -> 108
            32 -> 94; 33 -> 70; 34 -> 23; 35 -> 247; 36 -> 224; 37 -> 218; 38 -> 189; 39 -> 242
            40 -> 88; 41 -> 109; 42 -> 183; 43 -> 15; 44 -> 115; 45 -> 46; 46 -> 103; 47 -> 5
            48 -> 230; 49 -> 55; 50 -> 12; 51 -> 243; 52 -> 174; 53 -> 138; 54 -> 176; 55 -> 238
            56 -> 197; 57 -> 255; 58 -> 78; 59 -> 229; 60 -> 166; 61 -> 20; 62 -> 220; 63 -> 107
            64 -> 217; 65 -> 206; 66 -> 149; 67 -> 82; 68 -> 93; 69 -> 97; 70 -> 205; 71 -> 198
            72 -> 207; 73 -> 157; 74 -> 24; 75 -> 241; 76 -> 231; 77 -> 123; 78 -> 77; 79 -> 126
            80 -> 132; 81 -> 249; 82 -> 142; 83 -> 58; 84 -> 254; 85 -> 185; 86 -> 28; 87 -> 221
            88 -> 99; 89 -> 9; 90 -> 2; 91 -> 31; 92 -> 17; 93 -> 49; 94 -> 127; 95 -> 175
            96 -> 113; 97 -> 8; 98 -> 137; 99 -> 50; 100 -> 182; 101 -> 110; 102 -> 208; 103 -> 106
            104 -> 56; 105 -> 156; 106 -> 141; 107 -> 151; 108 -> 111; 109 -> 146; 110 -> 173; 111 -> 102
            112 -> 53; 113 -> 145; 114 -> 40; 115 -> 54; 116 -> 236; 117 -> 223; 118 -> 6; 119 -> 124
            120 -> 10; 121 -> 233; 122 -> 45; 123 -> 68; 124 -> 27; 125 -> 18; 126 -> 152; 127 -> 148
            128 -> 131; 129 -> 62; 130 -> 39; 131 -> 234; 132 -> 244; 133 -> 38; 134 -> 187; 135 -> 74
            136 -> 105; 137 -> 104; 138 -> 184; 139 -> 248; 140 -> 101; 141 -> 87; 142 -> 226; 143 -> 37
            144 -> 214; 145 -> 86; 146 -> 250; 147 -> 66; 148 -> 213; 149 -> 120; 150 -> 153; 151 -> 164
            152 -> 64; 153 -> 201; 154 -> 0; 155 -> 186; 156 -> 117; 157 -> 190; 158 -> 69; 159 -> 118
            160 -> 75; 161 -> 195; 162 -> 125; 163 -> 44; 164 -> 130; 165 -> 95; 166 -> 43; 167 -> 154
            168 -> 59; 169 -> 237; 170 -> 19; 171 -> 30; 172 -> 216; 173 -> 67; 174 -> 60; 175 -> 136
            176 -> 245; 177 -> 188; 178 -> 178; 179 -> 121; 180 -> 35; 181 -> 252; 182 -> 232; 183 -> 3
            184 -> 203; 185 -> 158; 186 -> 112; 187 -> 209; 188 -> 42; 189 -> 202; 190 -> 72; 191 -> 162
            192 -> 98; 193 -> 25; 194 -> 26; 195 -> 165; 196 -> 161; 197 -> 193; 198 -> 85; 199 -> 140
            200 -> 167; 201 -> 235; 202 -> 160; 203 -> 14; 204 -> 135; 205 -> 228; 206 -> 180; 207 -> 239
            208 -> 181; 209 -> 122; 210 -> 114; 211 -> 251; 212 -> 219; 213 -> 57; 214 -> 200; 215 -> 116
            216 -> 199; 217 -> 150; 218 -> 96; 219 -> 172; 220 -> 21; 221 -> 61; 222 -> 225; 223 -> 204
            224 -> 179; 225 -> 144; 226 -> 65; 227 -> 133; 228 -> 119; 229 -> 155; 230 -> 177; 231 -> 211
            232 -> 29; 233 -> 91; 234 -> 240; 235 -> 51; 236 -> 168; 237 -> 139; 238 -> 92; 239 -> 171
            240 -> 246; 241 -> 1; 242 -> 192; 243 -> 147; 244 -> 163; 245 -> 227; 246 -> 48; 247 -> 128
            248 -> 210; 249 -> 134; 250 -> 169; 251 -> 212; 252 -> 11; 253 -> 4; 254 -> 52
            else -> 47
        }

        private fun decodeString(id: Int, key: Int, seed: Int): String {
            // Only the low 16 bits are kept, and the result must fall in 0..9 or the array access
            // throws.
            val index = (id xor seed xor 0xffffec75.toInt()) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                val shift = shiftFor(chars[0].code and 0xff)
                val mixed = key xor seed
                // Even and odd positions get separate keys, each one byte of key xor seed minus
                // the shift, wrapped into 0..255: a low byte of 10 with a shift of 40 gives -30,
                // then 226.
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
                        // The key is rotated right by 3 within 8 bits and mixed with the char just
                        // decoded, so each char depends on all earlier chars of the same parity
                        // and decoding has to start from index 0.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Later calls with the same index return the cached interned string without
                // decoding again.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
