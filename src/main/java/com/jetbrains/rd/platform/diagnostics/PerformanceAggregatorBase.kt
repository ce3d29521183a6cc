/*
 * Fans each recorded metric value out to a list of consumers that a subclass builds with chained
 * calls: a running sum, a minimum or maximum aggregate for the 0.0 and 1.0 quantiles, and an
 * estimator for any other quantile. Every builder method appends to one shared consumer list and
 * returns the receiver cast to the self-referencing TThis, so calls can be chained on the subclass
 * type. The threading policy and application are stored apart and read only by checkPolicy;
 * addValue does not consult them. Requirement messages and some constructor arguments come from a
 * companion table that decodes an entry on first request and caches it.
 */
package com.jetbrains.rd.platform.diagnostics

import com.intellij.openapi.application.Application
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.EnumSet
import kotlin.math.max
import kotlin.math.min

/**
 * TThis must be the concrete subclass itself, because every builder returns this cast to TThis and
 * the unchecked cast only holds when the subclass names itself as the type argument.
 */
abstract class PerformanceAggregatorBase<TThis : PerformanceAggregatorBase<TThis>>(
    val lifetime: Lifetime,
    val logger: Logger,
    val unit: MetricUnit,
    val watchdogName: String,
) {
    /**
     * Defaults to Policy.None with no application, and in that state checkPolicy returns true
     * without checking anything.
     */
    private var policy: EnumSet<Policy> = EnumSet.of(Policy.None)
    private var application: Application? = null
    /**
     * Order matters here: addValue reaches consumers in insertion order, and no builder ever
     * removes or deduplicates an entry.
     */
    private val myConsumers = mutableListOf<IMetricConsumer>()

    /**
     * Policy.None overrides any other flag in the same set: the application is dropped and the
     * policy is reset to None alone. Any set without None, including an empty one, needs a
     * non-null application, or require throws IllegalArgumentException.
     */
    fun withThreadingPolicy(application: Application?, policy: EnumSet<Policy>): TThis {
        if (policy.contains(Policy.None)) {
            this.application = null
            this.policy = EnumSet.of(Policy.None)
        } else {
            require(application != null) { decryptString(-921338334, -921364486, 58058446542859L.toInt()) }
            this.application = application
            this.policy = policy
        }

        @Suppress("UNCHECKED_CAST")
        return this as TThis;
    }

    /**
     * Each call appends another SumConsumer, so calling this twice sums every value twice.
     */
    open fun withTotalElapsedTime(): TThis {
        return addConsumer(SumConsumer(lifetime, logger, watchdogName))
    }

    private fun withQuantile(quantile: Double): TThis {
        // The case is picked by exact Double equality: 0.0 becomes a running minimum and 1.0 a
        // running maximum, each an AggregateConsumer with its reduce lambda, while any other
        // value, such as 0.9, goes to QuantileEstimatorConsumer. The range of the quantile is not
        // checked here.
        val consumer: IMetricConsumer = when (quantile) {
            0.0 -> {
                AggregateConsumer(
                    lifetime, logger, unit, watchdogName,
                    { currentValue: Double, newValue: Double -> min(currentValue, newValue) },
                    decryptString(-634913866, 634929497, 81844261854621L.toInt())
                )
            }

            1.0 -> {
                AggregateConsumer(
                    lifetime, logger, unit, watchdogName,
                    { currentValue: Double, newValue: Double -> max(currentValue, newValue) },
                    decryptString(-634913863, -634937545, 81844261854621L.toInt())
                )
            }

            else -> {
                QuantileEstimatorConsumer(lifetime, logger, unit, watchdogName, quantile)
            }
        }

        return addConsumer(consumer)
    }

    private fun withQuantiles(quantiles: List<Double>): TThis {
        // An empty list is rejected with IllegalArgumentException before any consumer is added.
        require(quantiles.isNotEmpty()) { decryptString(-2121256813, 2121263104, 134756772632246L.toInt()) }

        // Walks the list from last to first, so consumers are appended in reverse. For the default
        // list, the 1.0 maximum is added first and the 0.5 estimator last, and addValue then
        // reaches them in that order. A duplicate quantile adds a duplicate consumer.
        for (i in quantiles.size - 1 downTo 0) {
            withQuantile(quantiles[i])
        }

        @Suppress("UNCHECKED_CAST")
        return this as TThis;
    }

    /**
     * Adds six consumers: five estimators for 0.5 through 0.99 and one maximum aggregate for 1.0,
     * with no minimum.
     */
    fun withDefaultQuantiles(): TThis {
        return withQuantiles(listOf(0.5, 0.75, 0.9, 0.95, 0.99, 1.0))
    }

    fun addValue(value: Double, comment: String? = null) {
        // At least one builder call must come before the first value; with no consumers, require
        // throws. The threading policy is not checked on this path.
        require(myConsumers.isNotEmpty()) { decryptString(1181077749, -1181083227, 107843514906322L.toInt()) }
        for (consumer in myConsumers) {
            consumer.consumeValue(value, comment)
        }
    }

    /**
     * Subclasses use this to register their own consumers; it takes part in the same ordering as
     * the built-in builders.
     */
    protected fun addConsumer(consumer: IMetricConsumer): TThis {
        myConsumers.add(consumer)

        @Suppress("UNCHECKED_CAST")
        return this as TThis
    }

    fun checkPolicy(): Boolean {
        // No application means the Policy.None state, in which every thread passes.
        if (application == null) return true

        // Copied to a local because a mutable property cannot be smart-cast after the null check.
        val application: Application = this.application!!
        // All flags in the set must hold at once: for example, MainThread with ReadAccess returns
        // false off the dispatch thread even when read access is allowed.
        if (policy.contains(Policy.MainThread)) {
            if (!application.isDispatchThread) return false
        }

        if (policy.contains(Policy.ReadAccess)) {
            if (!application.isReadAccessAllowed) return false
        }

        if (policy.contains(Policy.WriteAccess)) {
            if (!application.isWriteAccessAllowed) return false
        }

        return true
    }

    /**
     * Two parallel arrays share one index: encryptedStrings holds the packed entries, and
     * decryptedStrings caches each decoded result, null until first requested.
     */
    private companion object {
        private val encryptedStrings: Array<String>
        private val decryptedStrings: Array<String?>

        init {
            // unpackStrings appends in call order, so entry indices follow the order of these two
            // calls.
            val strings = ArrayList<String>(14)
            unpackStrings("", 8, 78, strings)
            unpackStrings("", 'S'.code, 18, strings)
            encryptedStrings = strings.toTypedArray()
            decryptedStrings = arrayOfNulls(14)
        }

        // Each blob holds length-prefixed chunks; every chunk is masked with the blob key and a repeating 7-step pattern.
        private fun unpackStrings(blob: String, firstLength: Int, blobKey: Int, out: MutableList<String>) {
            // The first chunk's length comes from firstLength, and each later length is the code
            // of the character right after the previous chunk. For example, with firstLength 8,
            // characters 0 to 7 form the first chunk, the code of character 8 gives the next
            // length, and reading resumes at 9.
            var start = 0
            var length = firstLength
            while (true) {
                val chars = blob.substring(start, start + length).toCharArray()
                for (index in chars.indices) {
                    // The mask index restarts at 0 for each chunk, and each character is combined
                    // with blobKey xor the pattern step for its position modulo 7.
                    chars[index] = (chars[index].code xor (blobKey xor chunkMask(index % 7))).toChar()
                }
                out.add(String(chars).intern())
                start += length
                // Stops once the read position reaches or passes the end of the blob, so no length
                // character is read past the end.
                if (start >= blob.length) break
                length = blob[start].code
                start++
            }
        }

        /**
         * Callers pass the position modulo 7, so only steps 0 to 6 arrive, and step 6 takes the
         * else branch.
         */
        private fun chunkMask(step: Int): Int = when (step) {
            0 -> 30
            1 -> 79
            2 -> 117
            3 -> 60
            4 -> 49
            5 -> 2
            else -> 68
        }

        // Decodes an encrypted string on first use and caches the result.
        fun decryptString(id: Int, seed: Int, key: Int): String {
            // Only the low 16 bits of id xor key xor 0x662c select the entry. seed plays no part
            // in choosing it and only affects how it is decoded, and a cached result returns at
            // once.
            val index = (id xor key xor 0x662c) and 0xffff
            decryptedStrings[index]?.let { return it }
            val chars = encryptedStrings[index].toCharArray()
            // The low byte of the first character picks a shift from the 256-entry table, and that
            // shift is subtracted from both key bytes.
            val shift = decryptionShift(chars[0].code and 0xff)
            val mixed = seed xor key
            // Subtracts with wraparound into 0 to 255; for example, a low byte of 10 with a shift
            // of 30 gives -20, which becomes 236.
            var low = (mixed and 0xff) - shift
            if (low < 0) {
                low += 256
            }
            // The high key starts from bits 8 to 15 of seed xor key and wraps the same way.
            var high = ((mixed and 0xffff) ushr 8) - shift
            if (high < 0) {
                high += 256
            }
            // Even positions use the low key and odd positions the high key. After each character,
            // that key is rotated right by 3 within 8 bits and xored with the character just
            // produced, so each output depends on every earlier one at the same parity; for
            // example, a key of 1 rotates to 32 before the xor.
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor low).toChar()
                    low = (((low ushr 3) or (low shl 5)) xor chars[i].code) and 0xff
                } else {
                    chars[i] = (chars[i].code xor high).toChar()
                    high = (((high ushr 3) or (high shl 5)) xor chars[i].code) and 0xff
                }
            }
            // Interned and stored so that later calls with the same index return the cached text
            // without decoding again.
            val text = String(chars).intern()
            decryptedStrings[index] = text
            return text
        }

        /**
         * Inputs 0 to 254 are listed explicitly and 255 takes the else branch; the caller masks
         * with 0xff, so nothing else arrives.
         */
        private fun decryptionShift(value: Int): Int = when (value) {
            0 -> 238
            1 -> 124
            2 -> 103
            3 -> 54
            4 -> 176
            5 -> 67
            6 -> 94
            7 -> 164
            8 -> 189
            9 -> 167
            10 -> 113
            11 -> 203
            12 -> 173
            13 -> 62
            14 -> 89
            15 -> 35
            16 -> 130
            17 -> 61
            18 -> 3
            19 -> 185
            20 -> 210
            21 -> 71
            22 -> 240
            23 -> 123
            24 -> 152
            25 -> 248
            26 -> 190
            27 -> 23
            28 -> 236
            29 -> 65
            30 -> 163
            31 -> 162
            32 -> 153
            33 -> 127
            34 -> 228
            35 -> 97
            36 -> 104
            37 -> 201
            38 -> 80
            39 -> 32
            40 -> 134
            41 -> 158
            42 -> 171
            43 -> 220
            44 -> 46
            45 -> 148
            46 -> 24
            47 -> 154
            48 -> 226
            49 -> 246
            50 -> 188
            51 -> 222
            52 -> 57
            53 -> 111
            54 -> 53
            55 -> 107
            56 -> 83
            57 -> 70
            58 -> 183
            59 -> 63
            60 -> 40
            61 -> 143
            62 -> 214
            63 -> 20
            64 -> 180
            65 -> 114
            66 -> 255
            67 -> 243
            68 -> 69
            69 -> 6
            70 -> 1
            71 -> 52
            72 -> 204
            73 -> 251
            74 -> 95
            75 -> 27
            76 -> 239
            77 -> 215
            78 -> 139
            79 -> 99
            80 -> 247
            81 -> 140
            82 -> 36
            83 -> 16
            84 -> 92
            85 -> 175
            86 -> 60
            87 -> 125
            88 -> 38
            89 -> 179
            90 -> 194
            91 -> 149
            92 -> 4
            93 -> 51
            94 -> 132
            95 -> 116
            96 -> 168
            97 -> 161
            98 -> 19
            99 -> 252
            100 -> 86
            101 -> 137
            102 -> 96
            103 -> 202
            104 -> 14
            105 -> 241
            106 -> 49
            107 -> 155
            108 -> 91
            109 -> 82
            110 -> 198
            111 -> 212
            112 -> 128
            113 -> 144
            114 -> 151
            115 -> 209
            116 -> 229
            117 -> 25
            118 -> 90
            119 -> 131
            120 -> 0
            121 -> 85
            122 -> 184
            123 -> 135
            124 -> 147
            125 -> 59
            126 -> 160
            127 -> 213
            128 -> 217
            129 -> 178
            130 -> 17
            131 -> 231
            132 -> 64
            133 -> 234
            134 -> 156
            135 -> 28
            136 -> 87
            137 -> 191
            138 -> 55
            139 -> 141
            140 -> 48
            141 -> 129
            142 -> 26
            143 -> 101
            144 -> 43
            145 -> 8
            146 -> 174
            147 -> 207
            148 -> 81
            149 -> 227
            150 -> 165
            151 -> 15
            152 -> 109
            153 -> 118
            154 -> 196
            155 -> 68
            156 -> 41
            157 -> 50
            158 -> 216
            159 -> 119
            160 -> 197
            161 -> 177
            162 -> 221
            163 -> 199
            164 -> 100
            165 -> 10
            166 -> 75
            167 -> 31
            168 -> 117
            169 -> 235
            170 -> 88
            171 -> 254
            172 -> 29
            173 -> 136
            174 -> 205
            175 -> 181
            176 -> 170
            177 -> 42
            178 -> 142
            179 -> 115
            180 -> 182
            181 -> 74
            182 -> 34
            183 -> 21
            184 -> 172
            185 -> 249
            186 -> 206
            187 -> 126
            188 -> 242
            189 -> 72
            190 -> 11
            191 -> 110
            192 -> 30
            193 -> 73
            194 -> 12
            195 -> 121
            196 -> 138
            197 -> 200
            198 -> 157
            199 -> 159
            200 -> 224
            201 -> 120
            202 -> 232
            203 -> 44
            204 -> 66
            205 -> 84
            206 -> 187
            207 -> 2
            208 -> 218
            209 -> 47
            210 -> 133
            211 -> 193
            212 -> 253
            213 -> 186
            214 -> 166
            215 -> 45
            216 -> 169
            217 -> 106
            218 -> 225
            219 -> 58
            220 -> 195
            221 -> 13
            222 -> 56
            223 -> 7
            224 -> 22
            225 -> 146
            226 -> 102
            227 -> 93
            228 -> 79
            229 -> 244
            230 -> 108
            231 -> 223
            232 -> 150
            233 -> 192
            234 -> 230
            235 -> 33
            236 -> 98
            237 -> 105
            238 -> 5
            239 -> 122
            240 -> 245
            241 -> 78
            242 -> 18
            243 -> 77
            244 -> 233
            245 -> 219
            246 -> 76
            247 -> 37
            248 -> 9
            249 -> 112
            250 -> 250
            251 -> 237
            252 -> 39
            253 -> 145
            254 -> 208
            else -> 211
        }
    }

}
