/*
 * Runs as a no-argument callback that puts `component` into a Swing container, choosing the
 * container from a value fetched through a lazily linked call site. When that value is null, the
 * component is added to `placeholderComponent`; otherwise the placeholder is detached from
 * `previousParent` and the component is added there. When the fetched value and the cached
 * ClientId service are both present, the swap runs with the service's `clientIdValue` set to the
 * local client id (or to null, with optional trace logging, when that id is not valid) and
 * restored afterwards. The companion object holds the linking machinery: each `link*` method
 * resolves a CallSite once through `bootstrapHandle` and keeps it, or its LinkageError, in a
 * shared atomic cell array, then invokes the target on every call; `decodeString` unmasks stored
 * character data into log text and caches each result.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.codeWithMe.ClientId
import com.jetbrains.rd.ide.model.p
import com.jetbrains.rdserver.actions.ActionTimestamp
import java.awt.Component
import java.awt.Container
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import javax.swing.JComponent

/**
 * Holds the three Swing objects given at construction; any of them may be null, and which nulls
 * are tolerated depends on the branch taken inside `run`.
 */
internal class UnattendedHostUiComponentProjectorregisterComponentForProjector4(
    private val placeholderComponent: JComponent?,
    private val previousParent: Container?,
    private val component: Component?,
) : () -> Unit {
    /**
     * The linked value and the service are read before `run` is defined, so every path through
     * `run` sees the same `timestamp`; the client id override is installed around `run` only when
     * both values exist.
     */
    override fun invoke() {
        // The same `salt` is passed unchanged to every link call in this invocation, and truncated
        // with toInt it is also the salt given to decodeString.
        val salt = 140541459343210L
        // The first call links cell 0 and later calls reuse the stored CallSite; a null result
        // selects the placeholder branch in run and also skips the service lookup below.
        val timestamp = linkTimestamps(-6515553611973433816L, salt)
        // Read once, before any swap, so the validity check and the value installed later both
        // refer to the same id.
        val clientId = ClientId.localId
        // The service is read only when timestamp is non-null; otherwise it stays null and the
        // final else runs the swap without any override.
        val service = if (timestamp == null) null else try {
            ClientId.cachedService
        } catch (e: RuntimeException) {
            // A RuntimeException from reading the service is not rethrown as is: linkThrow2's
            // linked target produces the exception that is thrown, and if that target itself
            // throws, that throwable propagates instead.
            throw linkThrow2(e, -6773401609773603418L, salt)
        }
        // Swaps the placeholder in the previous parent for the component.
        fun run() {
            // Parent choice: with a null timestamp, parent is the placeholder itself and
            // previousParent is not touched; otherwise parent is previousParent, after the
            // placeholder has been taken out of it.
            val parent = if(timestamp == null) {
                placeholderComponent
            } else {
                // Removal needs both references; if either is null nothing is removed and parent
                // is still previousParent, which may be null.
                if(placeholderComponent != null && previousParent != null) {
                    previousParent.remove(placeholderComponent)
                }
                previousParent
            }
            // The two branches differ in null handling: the null-timestamp path uses !!, so a null
            // placeholder throws NullPointerException, while the other path uses ?., so a null
            // previousParent silently skips the add.
            when (timestamp) {
                null -> parent!!.add(component)
                else -> parent?.add(component)
            }
        }
        // Both conditions are required; if the service is missing even though a timestamp was
        // linked, the swap still runs, just without the client id override.
        if (timestamp != null && service != null) {
            // Inside this block isValid and clientIdValue resolve against the service, so the
            // override below changes the service's state rather than any local variable.
            with(service) {
                // A failure in isValid goes through two steps: linkThrow3's result is thrown and
                // caught right away as e2, then it is handed to linkThrow4, whose result is the
                // exception actually thrown.
                val valid = try {
                    isValid(clientId)
                } catch (e: RuntimeException) {
                    val rethrown = try {
                        throw linkThrow3(e, -6773401609773603418L, salt)
                    } catch (e2: RuntimeException) {
                        e2
                    }
                    throw linkThrow4(rethrown, -6773401609773603418L, salt)
                }
                // The installed id is the client id's value when it is valid, and null otherwise;
                // for example, an invalid id leads run to execute with clientIdValue set to null.
                val localId = if (valid) {
                    try {
                        // The ?. yields null when clientId itself is null, so a valid check with a
                        // null id still installs null.
                        clientId?.value
                    } catch (e: RuntimeException) {
                        // Failures reading the value go through linkThrow4 with the same id
                        // arguments used for the isValid failure.
                        throw linkThrow4(e, -6773401609773603418L, salt)
                    }
                } else {
                    // The logger is fetched only on the invalid path, and tracing is checked first
                    // so that no string is unmasked and no Throwable is built when tracing is off.
                    val clientIdLogger = ClientId.clientIdLogger
                    val traceEnabled = try {
                        clientIdLogger.isTraceEnabled
                    } catch (e: RuntimeException) {
                        // Even a failure while querying the trace level is routed through a linked
                        // exception factory, here linkThrow5.
                        throw linkThrow5(e, -6773401609773603418L, salt)
                    }
                    if (traceEnabled) {
                        // The message joins two unmasked strings around the client id and a fresh
                        // Throwable; string concatenation uses the Throwable's toString, so the
                        // text carries its class name and message, not the stack frames.
                        clientIdLogger.trace(
                            (decodeString(-1539548220 - -(-20431).toChar().code, -1539417150 + -(-6273).toChar().code, salt.toInt()) + (clientId) + (decodeString(-1539548220 - -(-20432).toChar().code, 1539548220 - (-12954).toChar().code, salt.toInt())) + (Throwable().fillInStackTrace()))
                        )
                    }
                    // Reaching here means the id was not valid, so null becomes the value
                    // installed during run.
                    null
                }
                // The previous value is captured before overwriting so the finally block can put
                // it back.
                val previous = clientIdValue
                try {
                    clientIdValue = localId
                    // run executes while the override is in place, so code reached through the
                    // Swing add calls sees localId as the service's client id value.
                    run()
                } finally {
                    // Restoring in finally means an exception thrown by remove or add does not
                    // leave the override behind.
                    clientIdValue = previous
                }
            }
        } else {
            // Path taken when either the timestamp or the service is null: the swap runs with the
            // client id state untouched.
            run()
        }
    }
    /**
     * State here is shared by every instance and is filled lazily: the string tables in init, the
     * link cells on first use of each link method.
     */
    private companion object {
        /**
         * Filled once in init with one entry per chunk read from the source; decodeString reads it
         * by key and never changes it.
         */
        private lateinit var decodedStrings: Array<String?>
        
        /**
         * Same length as decodedStrings; an entry stays null until decodeString first unmasks that
         * key, then holds the interned result for all later calls.
         */
        private lateinit var decodedCache: Array<String?>
        
        /**
         * The source is read as length-prefixed chunks: the first chunk's length is the code of
         * the initial xor char, and each later chunk's length is the char that sits just after the
         * previous chunk.
         */
        init {
            // Only two slots exist, so the source may hold at most two chunks; a third would index
            // past the end of strings.
            val strings = Array<String?>(2) { null }
            val source = ""
            var cut = -1
            var keyIndex = 0
            // The code of this char, 17, is the length of the first chunk.
            var xor = '\u0011'
            while (true) {
                // The pre-increment runs before cut + xor.code is evaluated, so the substring
                // starts one past the previous length char and spans exactly xor.code chars.
                val override = source.substring(++cut, cut + xor.code).toCharArray()
                // Each character of the chunk is unmasked once.
                var j = 0
                do {
                    // Each char is XORed with 54 and with a value chosen by its position modulo 7;
                    // position 8, for example, uses the same entry as position 1.
                    override[j] = (override[j].code xor 54 xor when (j % 7) {
                        0 -> 47
                        1 -> 114
                        2 -> 7
                        3 -> 84
                        4 -> 36
                        5 -> 45
                        else -> 111
                    }).toChar()
                    j++
                } while (j < override.size)
                // Chunks are stored in reading order, so the n-th chunk becomes key n.
                strings[keyIndex++] = String(override).intern()
                // After this, cut points at the char after the chunk, which is read as the next
                // chunk's length if it is still inside the source.
                cut += xor.code
                if (cut < source.length) {
                    xor = source[cut]
                } else {
                    break
                }
            }
            // Both arrays are assigned only after the loop completes, so decodeString never sees a
            // half-filled table.
            decodedStrings = strings
            decodedCache = Array<String?>(2) { null }
        }
        
        /**
         * Folds index with salt and a fixed mask to pick a key, unmasks that entry on first
         * request and returns the cached string on every later one; the key must fall inside the
         * two-slot tables or the array access throws.
         */
        private fun decodeString(index: Int, seed: Int, salt: Int): String {
            // Masking with 0xFFFF keeps the key non-negative, but only keys 0 and 1 exist in the
            // tables.
            val key = (index xor salt xor -0x5361) and 0xFFFF
            if (decodedCache[key] == null) {
                // The copy is unmasked in place; decodedStrings itself keeps the masked form, so
                // repeated misses would start from the same data.
                val chars = decodedStrings[key]!!.toCharArray()
                // The low byte of the first char selects radix1 from a fixed 256-entry table; any
                // byte value not listed falls through to the else entry.
                val radix1 = when (chars[0].code and 0xFF) {
                    0 -> 62
                    1 -> 233
                    2 -> 119
                    3 -> 36
                    4 -> 92
                    5 -> 231
                    6 -> 206
                    7 -> 149
                    8 -> 21
                    9 -> 23
                    10 -> 214
                    11 -> 236
                    12 -> 242
                    13 -> 128
                    14 -> 91
                    15 -> 127
                    16 -> 103
                    17 -> 84
                    18 -> 14
                    19 -> 19
                    20 -> 227
                    21 -> 80
                    22 -> 179
                    23 -> 51
                    24 -> 239
                    25 -> 67
                    26 -> 97
                    27 -> 143
                    28 -> 208
                    29 -> 134
                    30 -> 162
                    31 -> 247
                    32 -> 178
                    33 -> 77
                    34 -> 104
                    35 -> 113
                    36 -> 71
                    37 -> 186
                    38 -> 116
                    39 -> 120
                    40 -> 166
                    41 -> 185
                    42 -> 39
                    43 -> 216
                    44 -> 253
                    45 -> 148
                    46 -> 204
                    47 -> 121
                    48 -> 254
                    49 -> 20
                    50 -> 147
                    51 -> 43
                    52 -> 125
                    53 -> 18
                    54 -> 215
                    55 -> 172
                    56 -> 76
                    57 -> 99
                    58 -> 249
                    59 -> 27
                    60 -> 32
                    61 -> 211
                    62 -> 33
                    63 -> 107
                    64 -> 229
                    65 -> 60
                    66 -> 53
                    67 -> 191
                    68 -> 10
                    69 -> 184
                    70 -> 114
                    71 -> 102
                    72 -> 240
                    73 -> 201
                    74 -> 22
                    75 -> 13
                    76 -> 109
                    77 -> 163
                    78 -> 176
                    79 -> 6
                    80 -> 181
                    81 -> 155
                    82 -> 146
                    83 -> 168
                    84 -> 111
                    85 -> 241
                    86 -> 189
                    87 -> 73
                    88 -> 100
                    89 -> 95
                    90 -> 31
                    91 -> 17
                    92 -> 226
                    93 -> 1
                    94 -> 38
                    95 -> 150
                    96 -> 219
                    97 -> 238
                    98 -> 79
                    99 -> 158
                    100 -> 50
                    101 -> 223
                    102 -> 118
                    103 -> 244
                    104 -> 3
                    105 -> 199
                    106 -> 251
                    107 -> 190
                    108 -> 250
                    109 -> 174
                    110 -> 74
                    111 -> 194
                    112 -> 72
                    113 -> 101
                    114 -> 170
                    115 -> 48
                    116 -> 24
                    117 -> 89
                    118 -> 57
                    119 -> 8
                    120 -> 15
                    121 -> 164
                    122 -> 145
                    123 -> 173
                    124 -> 165
                    125 -> 197
                    126 -> 45
                    127 -> 83
                    128 -> 41
                    129 -> 153
                    130 -> 126
                    131 -> 81
                    132 -> 177
                    133 -> 117
                    134 -> 26
                    135 -> 160
                    136 -> 70
                    137 -> 30
                    138 -> 94
                    139 -> 105
                    140 -> 152
                    141 -> 9
                    142 -> 46
                    143 -> 75
                    144 -> 52
                    145 -> 237
                    146 -> 192
                    147 -> 68
                    148 -> 11
                    149 -> 228
                    150 -> 16
                    151 -> 207
                    152 -> 138
                    153 -> 230
                    154 -> 130
                    155 -> 55
                    156 -> 232
                    157 -> 175
                    158 -> 200
                    159 -> 5
                    160 -> 110
                    161 -> 87
                    162 -> 49
                    163 -> 169
                    164 -> 90
                    165 -> 66
                    166 -> 243
                    167 -> 34
                    168 -> 29
                    169 -> 212
                    170 -> 59
                    171 -> 171
                    172 -> 64
                    173 -> 187
                    174 -> 205
                    175 -> 0
                    176 -> 108
                    177 -> 142
                    178 -> 154
                    179 -> 122
                    180 -> 61
                    181 -> 2
                    182 -> 252
                    183 -> 78
                    184 -> 106
                    185 -> 40
                    186 -> 156
                    187 -> 248
                    188 -> 140
                    189 -> 203
                    190 -> 129
                    191 -> 246
                    192 -> 161
                    193 -> 193
                    194 -> 44
                    195 -> 28
                    196 -> 112
                    197 -> 198
                    198 -> 133
                    199 -> 210
                    200 -> 234
                    201 -> 25
                    202 -> 183
                    203 -> 220
                    204 -> 135
                    205 -> 69
                    206 -> 221
                    207 -> 88
                    208 -> 222
                    209 -> 136
                    210 -> 213
                    211 -> 82
                    212 -> 182
                    213 -> 209
                    214 -> 196
                    215 -> 12
                    216 -> 224
                    217 -> 37
                    218 -> 137
                    219 -> 63
                    220 -> 188
                    221 -> 86
                    222 -> 65
                    223 -> 235
                    224 -> 132
                    225 -> 180
                    226 -> 144
                    227 -> 167
                    228 -> 159
                    229 -> 131
                    230 -> 42
                    231 -> 157
                    232 -> 35
                    233 -> 58
                    234 -> 85
                    235 -> 139
                    236 -> 202
                    237 -> 255
                    238 -> 225
                    239 -> 141
                    240 -> 4
                    241 -> 218
                    242 -> 217
                    243 -> 245
                    244 -> 98
                    245 -> 195
                    246 -> 56
                    247 -> 47
                    248 -> 151
                    249 -> 124
                    250 -> 54
                    251 -> 96
                    252 -> 93
                    253 -> 123
                    254 -> 7
                    else -> 115
                }
                // seed XOR salt supplies two starting keys: its low byte for even positions, its
                // second byte for odd ones.
                val mixed = seed xor salt
                var time = (mixed and 0xFF)
                var radix2 = (mixed and 0xFFFF) ushr 8
                // Each start key is reduced by radix1 and wrapped into 0..255; for example, a low
                // byte of 10 with radix1 of 30 gives -20, which becomes 236.
                time -= radix1
                while (time < 0) time += 256
                radix2 -= radix1
                while (radix2 < 0) radix2 += 256
                // Even and odd positions use separate rolling keys.
                for (i in chars.indices) {
                    // The first char is unmasked here too, even though its raw value already chose
                    // radix1.
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor time).toChar()
                        // The key is rotated right by 3 within eight bits and XORed with the char
                        // just decoded; the final and 0xFF keeps it a single byte.
                        time = (((time ushr 3) or (time shl 5)) xor chars[i].code) and 0xFF
                    } else {
                        chars[i] = (chars[i].code xor radix2).toChar()
                        radix2 = (((radix2 ushr 3) or (radix2 shl 5)) xor chars[i].code) and 0xFF
                    }
                }
                // The interned result is stored so later calls with the same key skip the
                // unmasking.
                decodedCache[key] = String(chars).intern()
            }
            // Non-null is guaranteed because the branch above fills the entry whenever it was
            // empty.
            return decodedCache[key]!!
        }
        
        /**
         * Returns the given exception unchanged.
         */
        private fun identity(e: RuntimeException): RuntimeException {
            return e
        }
        
        /**
         * Uses cell 0: on first use it asks bootstrapHandle for a CallSite of type (long, long)
         * returning an ActionTimestamp array; later calls reuse the stored site. A LinkageError
         * from linking is stored too, so every later call rethrows that same error without
         * retrying.
         */
        private fun linkTimestamps(id: Long, localId: Long): Array<ActionTimestamp>? {
            return (Linkage.cells[0] ?: try {
                Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", timestampsType()), null)
            } catch (e: LinkageError) {
                Linkage.keep(0, null, e)
            }).let { linked ->
                try {
                    (linked.get() as CallSite).target.invokeExact(id, localId) as Array<ActionTimestamp>?
                } catch (rethrow: Throwable) {
                    // pass always throws the caught throwable itself, unwrapped, so whatever the
                    // target throws, checked or not, propagates unchanged and this outer throw is
                    // never reached.
                    throw Linkage.pass<RuntimeException>(rethrow)
                }
            }
        }
        
        /**
         * Uses cell 1 and is shared by every link method on its first call; a
         * ReflectiveOperationException from findStatic is turned into a matching LinkageError by
         * failure, and that error is stored in place of a handle.
         */
        private fun bootstrapHandle(): MethodHandle {
            return (Linkage.cells[1] ?: try {
                Linkage.keep(1, MethodHandles.lookup().findStatic(p::class.java, "", lookupType()), null)
            } catch (e: ReflectiveOperationException) {
                Linkage.keep(1, null, Linkage.failure(e))
            } catch (e: LinkageError) {
                Linkage.keep(1, null, e)
            }).get() as MethodHandle
        }
        
        /**
         * Signature of the bootstrap handle: (Lookup, String, MethodType) returning CallSite; site
         * passes arguments in that order.
         */
        private fun lookupType(): MethodType {
            return MethodType.methodType(CallSite::class.java, MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
        }
        
        /**
         * Call type for cell 0: two long arguments, returning an ActionTimestamp array.
         */
        private fun timestampsType(): MethodType {
            return MethodType.methodType(Array<ActionTimestamp>::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
        }
        
        /**
         * Call type shared by all linkThrow methods: (Object, long, long) returning a
         * RuntimeException; site rejects a CallSite whose target type differs from this.
         */
        private fun throwType(): MethodType {
            return MethodType.methodType(RuntimeException::class.java, Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
        }
        
        /**
         * Each linkThrowN keeps its own cell, N + 1, so each has an independent CallSite and its
         * own stored linking error; this one uses cell 2 and returns the exception its target
         * builds from the three arguments.
         */
        private fun linkThrow1(id: Any?, localId: Long, parameterTypes: Long): RuntimeException {
            return (Linkage.cells[2] ?: try {
                Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwType()), null)
            } catch (e: LinkageError) {
                Linkage.keep(2, null, e)
            }).let { linked ->
                try {
                    (linked.get() as CallSite).target.invokeExact(id, localId, parameterTypes) as RuntimeException
                } catch (rethrow: Throwable) {
                    throw Linkage.pass<RuntimeException>(rethrow)
                }
            }
        }
        
        /**
         * Cell 3; used when reading the cached ClientId service fails.
         */
        private fun linkThrow2(callerClass: Any?, name: Long, methodType: Long): RuntimeException {
            return (Linkage.cells[3] ?: try {
                Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwType()), null)
            } catch (e: LinkageError) {
                Linkage.keep(3, null, e)
            }).let { linked ->
                try {
                    (linked.get() as CallSite).target.invokeExact(callerClass, name, methodType) as RuntimeException
                } catch (rethrow: Throwable) {
                    throw Linkage.pass<RuntimeException>(rethrow)
                }
            }
        }
        
        /**
         * Cell 4; the first of the two steps applied when isValid fails.
         */
        private fun linkThrow3(message: Any?, cause: Long, callerClass: Long): RuntimeException {
            return (Linkage.cells[4] ?: try {
                Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwType()), null)
            } catch (e: LinkageError) {
                Linkage.keep(4, null, e)
            }).let { linked ->
                try {
                    (linked.get() as CallSite).target.invokeExact(message, cause, callerClass) as RuntimeException
                } catch (rethrow: Throwable) {
                    throw Linkage.pass<RuntimeException>(rethrow)
                }
            }
        }
        
        /**
         * Cell 5; gives the final exception for both isValid and client id value failures.
         */
        private fun linkThrow4(message: Any?, cause: Long, id: Long): RuntimeException {
            return (Linkage.cells[5] ?: try {
                Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwType()), null)
            } catch (e: LinkageError) {
                Linkage.keep(5, null, e)
            }).let { linked ->
                try {
                    (linked.get() as CallSite).target.invokeExact(message, cause, id) as RuntimeException
                } catch (rethrow: Throwable) {
                    throw Linkage.pass<RuntimeException>(rethrow)
                }
            }
        }
        
        /**
         * Cell 6; used when querying the trace level fails.
         */
        private fun linkThrow5(callerClass: Any?, name: Long, methodType: Long): RuntimeException {
            return (Linkage.cells[6] ?: try {
                Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwType()), null)
            } catch (e: LinkageError) {
                Linkage.keep(6, null, e)
            }).let { linked ->
                try {
                    (linked.get() as CallSite).target.invokeExact(callerClass, name, methodType) as RuntimeException
                } catch (rethrow: Throwable) {
                    throw Linkage.pass<RuntimeException>(rethrow)
                }
            }
        }
        
        /**
         * Cell 7, same pattern and call type as linkThrow1.
         */
        private fun linkThrow6(id: Any?, localId: Long, parameterTypes: Long): RuntimeException {
            return (Linkage.cells[7] ?: try {
                Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwType()), null)
            } catch (e: LinkageError) {
                Linkage.keep(7, null, e)
            }).let { linked ->
                try {
                    (linked.get() as CallSite).target.invokeExact(id, localId, parameterTypes) as RuntimeException
                } catch (rethrow: Throwable) {
                    throw Linkage.pass<RuntimeException>(rethrow)
                }
            }
        }
        
        /**
         * Cell 8, same pattern and call type.
         */
        private fun linkThrow7(id: Any?, localId: Long, parameterTypes: Long): RuntimeException {
            return (Linkage.cells[8] ?: try {
                Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwType()), null)
            } catch (e: LinkageError) {
                Linkage.keep(8, null, e)
            }).let { linked ->
                try {
                    (linked.get() as CallSite).target.invokeExact(id, localId, parameterTypes) as RuntimeException
                } catch (rethrow: Throwable) {
                    throw Linkage.pass<RuntimeException>(rethrow)
                }
            }
        }
        
        /**
         * Cell 9, same pattern and call type.
         */
        private fun linkThrow8(callerClass: Any?, name: Long, methodType: Long): RuntimeException {
            return (Linkage.cells[9] ?: try {
                Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwType()), null)
            } catch (e: LinkageError) {
                Linkage.keep(9, null, e)
            }).let { linked ->
                try {
                    (linked.get() as CallSite).target.invokeExact(callerClass, name, methodType) as RuntimeException
                } catch (rethrow: Throwable) {
                    throw Linkage.pass<RuntimeException>(rethrow)
                }
            }
        }
        
        /**
         * Cell 10, same pattern and call type.
         */
        private fun linkThrow9(message: Any?, cause: Long, id: Long): RuntimeException {
            return (Linkage.cells[10] ?: try {
                Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwType()), null)
            } catch (e: LinkageError) {
                Linkage.keep(10, null, e)
            }).let { linked ->
                try {
                    (linked.get() as CallSite).target.invokeExact(message, cause, id) as RuntimeException
                } catch (rethrow: Throwable) {
                    throw Linkage.pass<RuntimeException>(rethrow)
                }
            }
        }
        
        /**
         * Cell 11, same pattern and call type.
         */
        private fun linkThrow10(callerClass: Any?, name: Long, methodType: Long): RuntimeException {
            return (Linkage.cells[11] ?: try {
                Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwType()), null)
            } catch (e: LinkageError) {
                Linkage.keep(11, null, e)
            }).let { linked ->
                try {
                    (linked.get() as CallSite).target.invokeExact(callerClass, name, methodType) as RuntimeException
                } catch (rethrow: Throwable) {
                    throw Linkage.pass<RuntimeException>(rethrow)
                }
            }
        }
        
        /**
         * Cell 12, same pattern and call type.
         */
        private fun linkThrow11(message: Any?, cause: Long, id: Long): RuntimeException {
            return (Linkage.cells[12] ?: try {
                Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwType()), null)
            } catch (e: LinkageError) {
                Linkage.keep(12, null, e)
            }).let { linked ->
                try {
                    (linked.get() as CallSite).target.invokeExact(message, cause, id) as RuntimeException
                } catch (rethrow: Throwable) {
                    throw Linkage.pass<RuntimeException>(rethrow)
                }
            }
        }
        
        /**
         * Cell 13, same pattern and call type.
         */
        private fun linkThrow12(message: Any?, cause: Long, id: Long): RuntimeException {
            return (Linkage.cells[13] ?: try {
                Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwType()), null)
            } catch (e: LinkageError) {
                Linkage.keep(13, null, e)
            }).let { linked ->
                try {
                    (linked.get() as CallSite).target.invokeExact(message, cause, id) as RuntimeException
                } catch (rethrow: Throwable) {
                    throw Linkage.pass<RuntimeException>(rethrow)
                }
            }
        }
        
        /**
         * Cell 14, same pattern and call type.
         */
        private fun linkThrow13(id: Any?, localId: Long, parameterTypes: Long): RuntimeException {
            return (Linkage.cells[14] ?: try {
                Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwType()), null)
            } catch (e: LinkageError) {
                Linkage.keep(14, null, e)
            }).let { linked ->
                try {
                    (linked.get() as CallSite).target.invokeExact(id, localId, parameterTypes) as RuntimeException
                } catch (rethrow: Throwable) {
                    throw Linkage.pass<RuntimeException>(rethrow)
                }
            }
        }
        
        /**
         * Cell 15, same pattern and call type.
         */
        private fun linkThrow14(id: Any?, localId: Long, parameterTypes: Long): RuntimeException {
            return (Linkage.cells[15] ?: try {
                Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwType()), null)
            } catch (e: LinkageError) {
                Linkage.keep(15, null, e)
            }).let { linked ->
                try {
                    (linked.get() as CallSite).target.invokeExact(id, localId, parameterTypes) as RuntimeException
                } catch (rethrow: Throwable) {
                    throw Linkage.pass<RuntimeException>(rethrow)
                }
            }
        }
        
        /**
         * Cell 16, the last index of the 17-cell array.
         */
        private fun linkThrow15(message: Any?, cause: Long, id: Long): RuntimeException {
            return (Linkage.cells[16] ?: try {
                Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwType()), null)
            } catch (e: LinkageError) {
                Linkage.keep(16, null, e)
            }).let { linked ->
                try {
                    (linked.get() as CallSite).target.invokeExact(message, cause, id) as RuntimeException
                } catch (rethrow: Throwable) {
                    throw Linkage.pass<RuntimeException>(rethrow)
                }
            }
        }
        
        /**
         * One cell entry: holds either a linked value or the LinkageError that linking produced,
         * so a failed link fails the same way on every later use.
         */
        private class Linkage {
            private val value: Any?
            
            private val error: LinkageError?
            
            constructor(value: Any?, error: LinkageError?) {
                this.value = value
                this.error = error
            }
            
            /**
             * The stored error is thrown as the same instance each time, not a new one.
             */
            fun get(): Any? {
                if (error != null) {
                    throw error
                }
                return value
            }
            
            companion object {
                /**
                 * Index map: 0 for linkTimestamps, 1 for bootstrapHandle, 2 through 16 for
                 * linkThrow1 through linkThrow15.
                 */
                val cells = AtomicReferenceArray<Linkage?>(17)
                
                /**
                 * compareAndSet installs the entry only if the cell is still empty; the method
                 * then returns whatever the cell holds, so a caller that lost a race gets the
                 * winner's entry and its own result is dropped.
                 */
                fun keep(cell: Int, value: Any?, error: LinkageError?): Linkage {
                    cells.compareAndSet(cell, null, Linkage(value, error))
                    return cells.get(cell)!!
                }
                
                /**
                 * Calls the bootstrap with (lookup, name, type) and checks the result: a
                 * non-CallSite fails with ClassCastException, and a target whose type differs from
                 * arguments[2] fails with WrongMethodTypeException.
                 */
                fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
                    try {
                        val made = bootstrap.invokeWithArguments(*arguments)
                        if (made !is CallSite) {
                            throw ClassCastException()
                        }
                        if (made.target.type() != arguments[2]) {
                            throw WrongMethodTypeException()
                        }
                        return made
                    } catch (e: Error) {
                        throw e
                    } catch (e: Throwable) {
                        throw BootstrapMethodError(e)
                    }
                    
                }
                
                /**
                 * Requires a bootstrap with at least two parameters whose first is a Lookup,
                 * treats arguments[2] as the expected class, and passes the bootstrap result
                 * through an identity handle of that class, so a result of another type fails and
                 * is wrapped.
                 */
                fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
                    try {
                        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) {
                            throw BootstrapMethodError()
                        }
                        val erasedType = arguments[2] as Class<*>
                        return MethodHandles.identity(erasedType).invoke(bootstrap.invokeWithArguments(*arguments))
                    } catch (e: Error) {
                        throw e
                    } catch (e: Throwable) {
                        throw BootstrapMethodError(e)
                    }
                    
                }
                
                /**
                 * Turns a reflective failure into a LinkageError: a LinkageError cause is returned
                 * directly; otherwise the exception type picks the error, and any unlisted type
                 * becomes IncompatibleClassChangeError.
                 */
                fun failure(e: ReflectiveOperationException): LinkageError {
                    if (e.cause is LinkageError) {
                        return e.cause as LinkageError
                    }
                    var failure: LinkageError = IncompatibleClassChangeError(e.message)
                    if (e is IllegalAccessException) {
                        failure = IllegalAccessError(e.message)
                    }
                    if (e is NoSuchMethodException) {
                        failure = NoSuchMethodError(e.message)
                    }
                    if (e is NoSuchFieldException) {
                        failure = NoSuchFieldError(e.message)
                    }
                    // The new error's cause is the original cause when there is one, or else the
                    // exception itself; for example, a NoSuchMethodException without a cause
                    // becomes a NoSuchMethodError whose cause is that exception.
                    failure.initCause(e.cause ?: e)
                    return failure
                }
                
                /**
                 * The cast to T is unchecked, so no cast failure happens here and t is thrown as
                 * is, even when it is a checked exception; the declared return type only lets
                 * callers write throw.
                 */
                fun <T : Throwable> pass(t: Throwable): RuntimeException {
                    throw t as T
                }
            }
        }
    }
}
