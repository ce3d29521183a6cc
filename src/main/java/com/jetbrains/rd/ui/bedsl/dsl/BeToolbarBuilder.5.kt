/*
 * Rebuilds strings from stored character arrays on demand, and sends several calls through
 * method-handle call sites that are linked the first time they are used. lookupString turns its
 * index and third argument into a 16-bit slot. It decodes encoded[slot] once, using a rolling XOR
 * keyed by the first character and the two argument values, and keeps the interned result in
 * cache. strings0 and each site method check their own Linkage cell, link a CallSite from handle0
 * and a MethodType only when that cell is empty, and then invoke the site's target. Both encoded
 * and cache must be assigned before any lookup, and both must cover every slot that is requested.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.rd.ide.model.d
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

/**
 * Holds no instance state; all behaviour lives in the companion object.
 */
class BeToolbarBuilder {
    companion object {
        /**
         * Source texts indexed by the same 16-bit slot as cache; being lateinit, any lookup before
         * assignment throws UninitializedPropertyAccessException.
         */
        private lateinit var encoded: Array<String>
        /**
         * Per-slot memo of decoded strings, where a null entry means that slot has not been
         * decoded yet.
         */
        private lateinit var cache: Array<String?>

        // Decodes the encoded string picked by the arguments and caches the interned result.
        private fun lookupString(index: Int, first: Int, second: Int): String? {
            // XOR with -28586 and masking to 16 bits keeps the slot within 0..65535; for example
            // index 0 and second 0 give 0xFFFF9056, which masks to 36950. The argument first takes
            // no part in the slot, so only the first decode of a slot uses it and later calls
            // return the cached string.
            val slot = (index xor second xor -28586) and 0xffff
            // Decoding happens only on a miss; toCharArray gives a fresh copy, so encoded itself
            // is never modified.
            if (cache[slot] == null) {
                val cs = encoded[slot].toCharArray()
                // Only the low byte of the first character picks the seed, so characters that
                // differ only above bit 7 share a seed; each value from 0 to 0xfe has its own arm
                // and 0xff falls to else.
                val table: Int = when (cs[0].code and 0xff) {
                    0 -> 185
                    1 -> 205
                    2 -> 7
                    3 -> 254
                    4 -> 2
                    5 -> 64
                    6 -> 223
                    7 -> 108
                    8 -> 218
                    9 -> 148
                    0xa -> 91
                    0xb -> 127
                    0xc -> 12
                    0xd -> 216
                    0xe -> 189
                    0xf -> 52
                    0x10 -> 208
                    0x11 -> 250
                    0x12 -> 146
                    0x13 -> 231
                    0x14 -> 11
                    0x15 -> 227
                    0x16 -> 145
                    0x17 -> 144
                    0x18 -> 248
                    0x19 -> 117
                    0x1a -> 77
                    0x1b -> 35
                    0x1c -> 133
                    0x1d -> 236
                    0x1e -> 157
                    0x1f -> 172
                    0x20 -> 164
                    0x21 -> 158
                    0x22 -> 203
                    0x23 -> 1
                    0x24 -> 171
                    0x25 -> 181
                    0x26 -> 184
                    0x27 -> 119
                    0x28 -> 177
                    0x29 -> 204
                    0x2a -> 140
                    0x2b -> 106
                    0x2c -> 241
                    0x2d -> 43
                    0x2e -> 211
                    0x2f -> 187
                    0x30 -> 174
                    0x31 -> 27
                    0x32 -> 5
                    0x33 -> 0
                    0x34 -> 230
                    0x35 -> 233
                    0x36 -> 99
                    0x37 -> 175
                    0x38 -> 40
                    0x39 -> 21
                    0x3a -> 80
                    0x3b -> 179
                    0x3c -> 10
                    0x3d -> 73
                    0x3e -> 150
                    0x3f -> 88
                    0x40 -> 24
                    0x41 -> 155
                    0x42 -> 221
                    0x43 -> 219
                    0x44 -> 214
                    0x45 -> 38
                    0x46 -> 135
                    0x47 -> 234
                    0x48 -> 85
                    0x49 -> 239
                    0x4a -> 153
                    0x4b -> 251
                    0x4c -> 87
                    0x4d -> 31
                    0x4e -> 159
                    0x4f -> 168
                    0x50 -> 237
                    0x51 -> 118
                    0x52 -> 222
                    0x53 -> 39
                    0x54 -> 25
                    0x55 -> 136
                    0x56 -> 232
                    0x57 -> 97
                    0x58 -> 131
                    0x59 -> 240
                    0x5a -> 92
                    0x5b -> 22
                    0x5c -> 202
                    0x5d -> 102
                    0x5e -> 23
                    0x5f -> 178
                    0x60 -> 13
                    0x61 -> 60
                    0x62 -> 186
                    0x63 -> 138
                    0x64 -> 193
                    0x65 -> 206
                    0x66 -> 50
                    0x67 -> 190
                    0x68 -> 82
                    0x69 -> 197
                    0x6a -> 4
                    0x6b -> 176
                    0x6c -> 235
                    0x6d -> 34
                    0x6e -> 224
                    0x6f -> 8
                    0x70 -> 55
                    0x71 -> 210
                    0x72 -> 217
                    0x73 -> 147
                    0x74 -> 32
                    0x75 -> 14
                    0x76 -> 48
                    0x77 -> 242
                    0x78 -> 228
                    0x79 -> 225
                    0x7a -> 170
                    0x7b -> 72
                    0x7c -> 229
                    0x7d -> 58
                    0x7e -> 86
                    0x7f -> 139
                    0x80 -> 51
                    0x81 -> 125
                    0x82 -> 163
                    0x83 -> 134
                    0x84 -> 53
                    0x85 -> 44
                    0x86 -> 93
                    0x87 -> 191
                    0x88 -> 213
                    0x89 -> 68
                    0x8a -> 192
                    0x8b -> 54
                    0x8c -> 126
                    0x8d -> 169
                    0x8e -> 37
                    0x8f -> 45
                    0x90 -> 65
                    0x91 -> 110
                    0x92 -> 79
                    0x93 -> 196
                    0x94 -> 167
                    0x95 -> 98
                    0x96 -> 69
                    0x97 -> 154
                    0x98 -> 26
                    0x99 -> 129
                    0x9a -> 245
                    0x9b -> 255
                    0x9c -> 122
                    0x9d -> 115
                    0x9e -> 244
                    0x9f -> 42
                    0xa0 -> 105
                    0xa1 -> 182
                    0xa2 -> 41
                    0xa3 -> 28
                    0xa4 -> 199
                    0xa5 -> 18
                    0xa6 -> 246
                    0xa7 -> 101
                    0xa8 -> 124
                    0xa9 -> 9
                    0xaa -> 130
                    0xab -> 114
                    0xac -> 173
                    0xad -> 252
                    0xae -> 20
                    0xaf -> 180
                    0xb0 -> 63
                    0xb1 -> 188
                    0xb2 -> 16
                    0xb3 -> 111
                    0xb4 -> 76
                    0xb5 -> 84
                    0xb6 -> 6
                    0xb7 -> 220
                    0xb8 -> 90
                    0xb9 -> 46
                    0xba -> 89
                    0xbb -> 151
                    0xbc -> 96
                    0xbd -> 201
                    0xbe -> 162
                    0xbf -> 156
                    0xc0 -> 61
                    0xc1 -> 36
                    0xc2 -> 207
                    0xc3 -> 66
                    0xc4 -> 149
                    0xc5 -> 247
                    0xc6 -> 74
                    0xc7 -> 70
                    0xc8 -> 94
                    0xc9 -> 109
                    0xca -> 49
                    0xcb -> 67
                    0xcc -> 143
                    0xcd -> 59
                    0xce -> 62
                    0xcf -> 113
                    0xd0 -> 95
                    0xd1 -> 71
                    0xd2 -> 253
                    0xd3 -> 112
                    0xd4 -> 33
                    0xd5 -> 121
                    0xd6 -> 15
                    0xd7 -> 166
                    0xd8 -> 183
                    0xd9 -> 120
                    0xda -> 100
                    0xdb -> 116
                    0xdc -> 75
                    0xdd -> 123
                    0xde -> 56
                    0xdf -> 249
                    0xe0 -> 215
                    0xe1 -> 17
                    0xe2 -> 152
                    0xe3 -> 226
                    0xe4 -> 3
                    0xe5 -> 47
                    0xe6 -> 83
                    0xe7 -> 137
                    0xe8 -> 142
                    0xe9 -> 104
                    0xea -> 200
                    0xeb -> 19
                    0xec -> 103
                    0xed -> 78
                    0xee -> 107
                    0xef -> 198
                    0xf0 -> 141
                    0xf1 -> 160
                    0xf2 -> 30
                    0xf3 -> 243
                    0xf4 -> 238
                    0xf5 -> 132
                    0xf6 -> 29
                    0xf7 -> 57
                    0xf8 -> 212
                    0xf9 -> 161
                    0xfa -> 194
                    0xfb -> 209
                    0xfc -> 165
                    0xfd -> 128
                    0xfe -> 195
                    else -> 81
                }
                // The keys come from first xor second: its low byte feeds the even-position key
                // and its second byte the odd-position key, each reduced by the seed modulo 256.
                val seed = table
                val mixed = first xor second
                // Worked example: with mixed 0x1234 and seed 100, lowKey is 52 - 100 = -48,
                // corrected to 208, and highKey is 18 - 100 = -82, corrected to 174.
                var lowKey = (mixed and 0xff) - seed
                // Both operands lie in 0..255, so a single +256 is enough to bring the difference
                // back into byte range.
                if (lowKey < 0) {
                    lowKey += 256
                }
                var highKey = ((mixed and 0xffff) ushr 8) - seed
                if (highKey < 0) {
                    highKey += 256
                }
                // Even and odd positions use independent keys, so the two interleaved halves of
                // the text evolve separately.
                for (k in cs.indices) {
                    val parity = k % 2
                    val idx = k
                    val c = cs[idx]
                    if (parity == 0) {
                        cs[idx] = (c.code xor lowKey).toChar()
                        // After the XOR, the key is rotated right by three within a byte and mixed
                        // with the character just decoded, so each later even-position character
                        // depends on all earlier ones. Reading cs[k] after the write uses the
                        // decoded value, not the stored one, and the final and 0xff keeps the key
                        // a byte even for characters above 255.
                        lowKey = (((lowKey ushr 3) or (lowKey shl 5)) xor cs[k].code) and 0xff
                    } else {
                        // Same step for odd positions with highKey, so a one-character text never
                        // uses highKey.
                        cs[idx] = (c.code xor highKey).toChar()
                        highKey = (((highKey ushr 3) or (highKey shl 5)) xor cs[k].code) and 0xff
                    }
                }
                // Interning makes equal decoded texts from different slots the same instance, so
                // they compare equal by identity as well as by value.
                cache[slot] = (String(cs) as java.lang.String).intern()
            }
            // Returns the entry whether it was filled on this call or on an earlier one.
            return cache[slot]
        }

        /**
         * The Nothing return type lets callers use it in expression position, and the compiler
         * treats code after the call as unreachable.
         */
        private fun rethrow(thrown: Throwable): Nothing {
            throw thrown
        }

        /**
         * Invokes the site in cell 0 with a receiver and two longs and returns nothing; the site
         * is built from handle0 and type1 only when the cell is empty.
         */
        private fun site0(receiver: Any?, offset: Long, length: Long) {
            var linked = Linkage.cells.get(0)
            if (linked == null) {
                try {
                    // A LinkageError is handed to Linkage.keep in place of the site, so it is
                    // recorded under cell 0 rather than escaping at this point.
                    linked = Linkage.keep(0, Linkage.site(handle0(), MethodHandles.lookup(), "£", type1()), null)
                } catch (error: LinkageError) {
                    linked = Linkage.keep(0, null, error)
                }
            }
            try {
                // The call site returns void; invoke adapts it to the unused result.
                (linked.get() as CallSite).target.invoke(receiver, offset, length)
            } catch (thrown: Throwable) {
                // Whatever the target throws goes through Linkage.pass, and the value pass returns
                // is what gets thrown to the caller.
                throw Linkage.pass(thrown)
            }
        }

        /**
         * Supplies the handle from which every site here is linked. It is cached in cell 1, so all
         * sites share one findStatic lookup of a on d with the type0 shape.
         */
        private fun handle0(): MethodHandle {
            var linked = Linkage.cells.get(1)
            if (linked == null) {
                try {
                    linked = Linkage.keep(1, MethodHandles.lookup().findStatic(d::class.java, "a", type0()), null)
                } catch (error: ReflectiveOperationException) {
                    // Reflective failures, such as a missing method or denied access, go through
                    // Linkage.failure before being kept, while a LinkageError is kept as it is.
                    linked = Linkage.keep(1, null, Linkage.failure(error))
                } catch (error: LinkageError) {
                    linked = Linkage.keep(1, null, error)
                }
            }
            // The cast expects the kept value to be a MethodHandle.
            return linked.get() as MethodHandle
        }

        private fun type0(): MethodType {
            // Lookup, String and MethodType parameters returning CallSite is the signature the JVM
            // requires of an invokedynamic bootstrap method.
            val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
            return MethodType.methodType(CallSite::class.java, parameters)
        }

        private fun type1(): MethodType {
            // A reference followed by two primitive longs, returning void; javaPrimitiveType
            // selects long rather than the boxed java.lang.Long.
            val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
            return MethodType.methodType(Void.TYPE, parameters)
        }

        /**
         * Fetches a String array from the site in cell 2 for a pair of longs, linking it with
         * type2 on first use.
         */
        private fun strings0(offset: Long, length: Long): Array<String> {
            var linked = Linkage.cells.get(2)
            if (linked == null) {
                try {
                    linked = Linkage.keep(2, Linkage.site(handle0(), MethodHandles.lookup(), "£", type2()), null)
                } catch (error: LinkageError) {
                    linked = Linkage.keep(2, null, error)
                }
            }
            try {
                // invokeExact requires the call shape, (long, long) returning String[], to equal
                // type2 exactly; the cast to Array<String> supplies that return type.
                return (linked.get() as CallSite).target.invokeExact(offset, length) as Array<String>
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun type2(): MethodType {
            // Two primitive longs and no receiver, unlike type1 and type3.
            val parameters = arrayOf<Class<*>>(Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
            return MethodType.methodType(Array<String>::class.java, parameters)
        }

        /**
         * Returns a RuntimeException built by the site in cell 3. site2 through site5 share type3,
         * but each has its own cell, 3 to 6, so each links and keeps a separate CallSite.
         */
        private fun site2(receiver: Any?, offset: Long, length: Long): RuntimeException {
            var linked = Linkage.cells.get(3)
            if (linked == null) {
                try {
                    linked = Linkage.keep(3, Linkage.site(handle0(), MethodHandles.lookup(), "£", type3()), null)
                } catch (error: LinkageError) {
                    linked = Linkage.keep(3, null, error)
                }
            }
            try {
                // The target returns the exception instead of throwing it, so the caller decides
                // whether to throw.
                return (linked.get() as CallSite).target.invokeExact(receiver, offset, length) as RuntimeException
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun type3(): MethodType {
            // Same parameters as type1 but returning RuntimeException, the shape that site2 to
            // site5 rely on with invokeExact.
            val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
            return MethodType.methodType(RuntimeException::class.java, parameters)
        }

        /**
         * Same pattern as site2, but backed by cell 4.
         */
        private fun site3(receiver: Any?, offset: Long, length: Long): RuntimeException {
            var linked = Linkage.cells.get(4)
            if (linked == null) {
                try {
                    linked = Linkage.keep(4, Linkage.site(handle0(), MethodHandles.lookup(), "£", type3()), null)
                } catch (error: LinkageError) {
                    linked = Linkage.keep(4, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(receiver, offset, length) as RuntimeException
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        /**
         * Same pattern as site2, but backed by cell 5.
         */
        private fun site4(receiver: Any?, offset: Long, length: Long): RuntimeException {
            var linked = Linkage.cells.get(5)
            if (linked == null) {
                try {
                    linked = Linkage.keep(5, Linkage.site(handle0(), MethodHandles.lookup(), "£", type3()), null)
                } catch (error: LinkageError) {
                    linked = Linkage.keep(5, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(receiver, offset, length) as RuntimeException
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        /**
         * Same pattern as site2, but backed by cell 6; a new site needs a cell index not used
         * here, or it would pick up another site's link.
         */
        private fun site5(receiver: Any?, offset: Long, length: Long): RuntimeException {
            var linked = Linkage.cells.get(6)
            if (linked == null) {
                try {
                    linked = Linkage.keep(6, Linkage.site(handle0(), MethodHandles.lookup(), "£", type3()), null)
                } catch (error: LinkageError) {
                    linked = Linkage.keep(6, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(receiver, offset, length) as RuntimeException
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }
    }
}
