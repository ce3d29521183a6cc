/*
 * Holds a fixed table of encoded strings and returns plain strings on demand. The init block fills
 * encoded once, when the object is first used, by splitting packed data into chunks and
 * XOR-unmasking each chunk. decode then maps a caller's index through XOR into a slot. It unmasks
 * that slot with two rolling byte keys built from its line and callArgsFlag arguments and caches
 * the interned string, so later calls for the same slot skip the work.
 */
package com.jetbrains.rdserver.unattendedHost

/**
 * Bounds both arrays, so a computed slot outside 0 until 15, or more than 15 chunks in init,
 * throws an index exception.
 */
private const val STRING_TABLE_SIZE = 15

internal object StringTable {
  /**
   * A slot that init leaves null makes decode's !! throw for that index.
   */
  private val encoded: Array<String?>
  /**
   * A null entry means the slot has not been decoded yet.
   */
  private val cache = arrayOfNulls<String>(STRING_TABLE_SIZE)

  // Splits the packed data into length-prefixed chunks and unmasks each chunk.
  init {
    val strings = arrayOfNulls<String>(STRING_TABLE_SIZE)
    var count = 0
    var data = ""
    var length = data.length
    // The first chunk has a fixed length of 8; each later chunk's length is the code of the char
    // that follows the previous chunk.
    var chunkLength = 8
    var pos = -1
    var mask = 125
    var lastPart = false
    while (true) {
      // pos starts at -1 and is bumped here, so after a length char is read it steps past it; for
      // example, after chunk 0..7, data[8] gives the length and the next chunk starts at 9.
      pos++
      val chunk = data.substring(pos, pos + chunkLength).toCharArray()
      var j = 0
      do {
        // Each char is XORed with mask xor shift, where shift cycles by position j % 7, so char 8
        // uses the same shift as char 1; because the loop is do-while, a zero-length chunk would
        // still touch chunk[0] and throw.
        val shift = when (j % 7) {
          0 -> 19
          1 -> 51
          2 -> 122
          3 -> 20
          4 -> 30
          5 -> 75
          else -> 78
        }
        chunk[j] = (chunk[j].code xor (mask xor shift)).toChar()
        j++
      }
      while (j < chunk.size)
      strings[count++] = String(chunk).intern()
      pos += chunkLength
      if (pos < length) {
        chunkLength = data[pos].code
        continue
      }
      // After the first segment the loop restarts once on a second segment with 2-char first chunk
      // and mask 103; lastPart makes it stop after that segment instead of looping again.
      if (lastPart) {
        break
      }
      data = ""
      length = data.length
      chunkLength = 2
      pos = -1
      mask = 103
      lastPart = true
    }
    encoded = strings
  }

  // Decodes the table entry selected by idx0 and callArgsFlag once and caches the result.
  fun decode(idx0: Int, line: Int, callArgsFlag: Int): String {
    // Only the low 16 bits survive; for example, if the low 16 bits of idx0 xor callArgsFlag are
    // 0xC521, the slot is 1, and any result of 15 or more throws.
    val idx1 = (idx0 xor callArgsFlag xor 0xffffc520.toInt()) and 65535
    val cs: CharArray
    if (cache[idx1] == null) {
      cs = encoded[idx1]!!.toCharArray()
      // worker is looked up from the low byte of the still-encoded first char through a 256-entry
      // mapping, with else covering 255; an empty slot string makes cs[0] throw.
      val worker = when (cs[0].code and 0xFF) {
        0 -> 201
        1 -> 40
        2 -> 58
        3 -> 120
        4 -> 35
        5 -> 50
        6 -> 172
        7 -> 96
        8 -> 239
        9 -> 99
        10 -> 77
        11 -> 3
        12 -> 177
        13 -> 32
        14 -> 139
        15 -> 31
        16 -> 140
        17 -> 16
        18 -> 11
        19 -> 20
        20 -> 53
        21 -> 43
        22 -> 51
        23 -> 126
        24 -> 207
        25 -> 252
        26 -> 246
        27 -> 199
        28 -> 144
        29 -> 116
        30 -> 158
        31 -> 119
        32 -> 220
        33 -> 78
        34 -> 255
        35 -> 175
        36 -> 28
        37 -> 103
        38 -> 30
        39 -> 102
        40 -> 224
        41 -> 254
        42 -> 92
        43 -> 204
        44 -> 182
        45 -> 135
        46 -> 156
        47 -> 152
        48 -> 25
        49 -> 122
        50 -> 185
        51 -> 128
        52 -> 208
        53 -> 76
        54 -> 225
        55 -> 197
        56 -> 8
        57 -> 26
        58 -> 245
        59 -> 117
        60 -> 228
        61 -> 93
        62 -> 218
        63 -> 48
        64 -> 108
        65 -> 136
        66 -> 251
        67 -> 5
        68 -> 4
        69 -> 41
        70 -> 110
        71 -> 47
        72 -> 60
        73 -> 81
        74 -> 104
        75 -> 222
        76 -> 219
        77 -> 130
        78 -> 45
        79 -> 232
        80 -> 176
        81 -> 62
        82 -> 88
        83 -> 95
        84 -> 80
        85 -> 157
        86 -> 125
        87 -> 200
        88 -> 86
        89 -> 111
        90 -> 223
        91 -> 146
        92 -> 148
        93 -> 100
        94 -> 75
        95 -> 107
        96 -> 71
        97 -> 85
        98 -> 22
        99 -> 74
        100 -> 173
        101 -> 98
        102 -> 13
        103 -> 213
        104 -> 69
        105 -> 106
        106 -> 89
        107 -> 150
        108 -> 153
        109 -> 44
        110 -> 186
        111 -> 192
        112 -> 217
        113 -> 187
        114 -> 52
        115 -> 101
        116 -> 64
        117 -> 37
        118 -> 227
        119 -> 215
        120 -> 249
        121 -> 237
        122 -> 147
        123 -> 205
        124 -> 19
        125 -> 123
        126 -> 114
        127 -> 14
        128 -> 236
        129 -> 94
        130 -> 169
        131 -> 233
        132 -> 183
        133 -> 118
        134 -> 138
        135 -> 6
        136 -> 202
        137 -> 214
        138 -> 141
        139 -> 17
        140 -> 7
        141 -> 12
        142 -> 33
        143 -> 170
        144 -> 180
        145 -> 73
        146 -> 203
        147 -> 231
        148 -> 18
        149 -> 193
        150 -> 210
        151 -> 63
        152 -> 145
        153 -> 238
        154 -> 191
        155 -> 90
        156 -> 240
        157 -> 15
        158 -> 151
        159 -> 46
        160 -> 61
        161 -> 67
        162 -> 56
        163 -> 91
        164 -> 70
        165 -> 127
        166 -> 66
        167 -> 84
        168 -> 113
        169 -> 137
        170 -> 121
        171 -> 36
        172 -> 1
        173 -> 178
        174 -> 57
        175 -> 226
        176 -> 2
        177 -> 54
        178 -> 87
        179 -> 181
        180 -> 10
        181 -> 167
        182 -> 97
        183 -> 27
        184 -> 168
        185 -> 131
        186 -> 134
        187 -> 24
        188 -> 179
        189 -> 216
        190 -> 39
        191 -> 171
        192 -> 29
        193 -> 161
        194 -> 42
        195 -> 160
        196 -> 166
        197 -> 184
        198 -> 189
        199 -> 9
        200 -> 221
        201 -> 21
        202 -> 154
        203 -> 59
        204 -> 250
        205 -> 163
        206 -> 253
        207 -> 244
        208 -> 206
        209 -> 155
        210 -> 132
        211 -> 83
        212 -> 105
        213 -> 211
        214 -> 230
        215 -> 229
        216 -> 23
        217 -> 65
        218 -> 196
        219 -> 241
        220 -> 242
        221 -> 164
        222 -> 235
        223 -> 112
        224 -> 124
        225 -> 149
        226 -> 194
        227 -> 190
        228 -> 72
        229 -> 68
        230 -> 129
        231 -> 243
        232 -> 82
        233 -> 162
        234 -> 209
        235 -> 247
        236 -> 79
        237 -> 115
        238 -> 49
        239 -> 159
        240 -> 212
        241 -> 55
        242 -> 34
        243 -> 234
        244 -> 142
        245 -> 188
        246 -> 38
        247 -> 174
        248 -> 165
        249 -> 143
        250 -> 195
        251 -> 133
        252 -> 198
        253 -> 0
        254 -> 109
        else -> 248
      }
      // Low byte of line xor callArgsFlag minus worker, wrapped into 0..255; for example, 10 minus
      // 40 gives -30, which becomes 226.
      var key = ((line xor callArgsFlag) and 255) - worker
      if (key < 0)
        key += 256

      // keyHi takes bits 8 to 15 of the same value and is wrapped into 0..255 the same way below.
      var keyHi = ((line xor callArgsFlag) and 65535) ushr 8

      keyHi = keyHi - worker
      if (keyHi < 0)
        keyHi += 256

      // Even positions use key and odd positions use keyHi; after each char is unmasked its key is
      // rotated left 5 bits within a byte and XORed with the plain char, so every later char
      // depends on all earlier plain chars at the same parity.
      for (i in cs.indices) {
        val s = i % 2
        if (s == 0) {
          cs[i] = (cs[i].code xor key).toChar()
          // For example, key 1 becomes 32 before the XOR, and key 128 becomes 16.
          key = key shl 5 or (key ushr 3)
          key = key xor cs[i].code
          key = key and 255
        }
        else {
          cs[i] = (cs[i].code xor keyHi).toChar()
          keyHi = keyHi shl 5 or (keyHi ushr 3)
          keyHi = keyHi xor cs[i].code
          keyHi = keyHi and 255
        }
      }

      // Whatever the first call for a slot decodes is kept and returned for every later call with
      // that slot, whatever its line and callArgsFlag.
      cache[idx1] = String(cs).intern()
    }
    return cache[idx1]!!
  }
}
